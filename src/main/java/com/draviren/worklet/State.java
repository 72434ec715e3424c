package com.draviren.worklet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The steps a <code>Worklet</code> can go through are represented by the <code>State</code> objects. It has an ID and a
 * short description that can be displayed to the user. Input/output parameters can be specified for each state. Some
 * <code>State</code> are also associated with a visualization. States are "connected" using <code>Transition</code>.
 * 
 */
public class State
{
    /** ID for the state. It is unique within the same <code>Worklet</code> */
    private String id;
    /** description for the state */
    private String description;
    /** reference to the parent worklet */
    private Worklet parentWorklet;

    /** state <code>Parameter</code> collection */
    private ArrayList stateParameters = new ArrayList(10);
    /** internal map of the state <code>Parameter</code> s */
    private HashMap paramMap = new HashMap(10);

    /** transition collection */
    private ArrayList transitions = new ArrayList(5);
    /** internal map of <code>Transition</code>s. */
    private HashMap transMap = new HashMap(5);

    /**
     * the file (can be url or jsp file name) associated with the state. State visualization means that user interaction
     * is required.
     */
    private String visualization;

    /**
     * Constructor
     * 
     * @param id
     *            the ID of the state
     * @param parentWorklet
     *            the parent <code>Worklet</code>
     */
    public State(String id, Worklet parentWorklet)
    {
        this.id = id;
        this.parentWorklet = parentWorklet;
    }

    /**
     * Adds a <code>Transition</code> to the internal <code>Transition</code> collection
     * 
     * @param trans
     *            the transition
     */
    public void addTransition(Transition trans)
    {
        // With a repeated ID, getTransition returns the later transition while listTransitions
        // keeps both, and doWork counts both when checking for a single transition.
        transitions.add(trans);
        transMap.put(trans.getId(), trans);
    }

    /**
     * Returns a <code>Transition</code> by ID.
     * 
     * @param id
     *            the ID of the <code>Transition</code> to be returned
     * @return <code>Transition</code> or null is it doesn't exist
     */
    public Transition getTransition(String id)
    {
        // Returns null for an unknown ID.
        return (Transition) transMap.get(id);
    }

    /**
     * Lists all <code>Transition</code>s of this state
     * 
     * @return <code>Transition</code> array
     */
    public Transition[] listTransitions()
    {
        // A new array on each call; changing it does not change the state.
        Transition[] list = new Transition[transitions.size()];
        list = (Transition[]) transitions.toArray(list);
        return list;
    }

    /**
     * 
     * @return an array of <code>Transition</code> IDs
     */
    public String[] listTransitionIds()
    {
        String[] ids = new String[transitions.size()];
        for (int i = 0; i < ids.length; i++)
        {
            // IDs come in the order the transitions were added.
            ids[i] = ((Transition) transitions.get(i)).getId();
        }
        return ids;
    }

    /**
     * Returns a parameter by name
     * 
     * @param name
     *            the name of the <code>Parameter</code>
     * @return the <code>Parameter</code> or null if not found
     */
    public Parameter getParameter(String name)
    {
        return (Parameter) paramMap.get(name);
    }

    /**
     * Adds a parameter
     * 
     * @param param
     *            <code>Parameter</code>
     */
    public void addParam(Parameter param)
    {
        stateParameters.add(param);
        // A repeated name is looked up as the later parameter, but both stay in listParameters and
        // both are filled by doWork.
        paramMap.put(param.getName(), param);
    }

    /**
     * Lsits all the <code>Parameter</code>s associated with the <code>State</code>
     * 
     * @return <code>Parameter</code> [] array
     */
    public Parameter[] listParameters()
    {
        Parameter[] list = new Parameter[stateParameters.size()];
        list = (Parameter[]) stateParameters.toArray(list);
        return list;
    }

    /**
     * Returns a map of parameter name => parameter value for the state.
     * 
     * @return map
     */
    public Map getParamMap()
    {
        // A new map on each call with the values as they are now. With repeated names the later
        // parameter's value wins.
        Parameter[] params = listParameters();
        HashMap map = new HashMap();
        for (int i = 0; i < params.length; i++)
        {
            // A parameter with a null value still gets its key, mapped to null.
            map.put(params[i].getName(), params[i].getValue());
        }
        return map;
    }

    /**
     * 
     * @return parent <code>Worklet</code>
     */
    Worklet getWorklet()
    {
        // Package-private; used by transitions to reach the other states of the worklet.
        return parentWorklet;
    }

    /**
     * 
     * @return ID of the state
     */
    public String getId()
    {
        return id;
    }

    /**
     * 
     * @return State description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Gets visualization.
     * 
     * @return visualization
     */
    public String getVisualization()
    {
        return visualization;
    }

    /**
     * Sets visualization.
     * 
     * @param visualization
     */
    public void setVisualization(String visualization)
    {
        // null means no user interaction; doWork may then move on by itself.
        this.visualization = visualization;
    }

    /**
     * Sets state description
     * 
     * @param description
     */
    public void setDescription(String description)
    {
        this.description = description;
    }
}
