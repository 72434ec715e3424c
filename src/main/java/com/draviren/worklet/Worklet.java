package com.draviren.worklet;

import com.draviren.domain.VisualObject;
import com.draviren.util.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Worklets consist of a series of <code>State</code>s and <code>Transition</code>s. The worklet uses states to keep
 * track of the data model and transitions to move between different states.
 * <p>
 * Initially, a worklet is at the starting state <code>INITIAL_STATE</code>. Based on the feedback from the client, it
 * moves to the next state. For some states, user intervention is not needed (i.e. no visualization). <code>doWork()</code>
 * method executes the logic associated with the current state, and moves to the new state based on the transit.
 * 
 */
public abstract class Worklet extends VisualObject
{

    public static final String STATE_ID_INITIAL = "INITIAL_STATE";
    
    private ArrayList states = new ArrayList();
    private HashMap stateMap = new HashMap();
    private String id;
    private String description;
    private State currentState = null;

    public Worklet()
    {
        // Runs before subclass field initializers and constructor bodies, so implementations must
        // not rely on their own fields; this class's state list and map already exist.
        registerStatesAndTransitions();
    }
    
    /**
     * Returns the current <code>State</code>
     * 
     * @return <code>State</code> the current state
     */
    public State getCurrentState()
    {
        // Falls back to the first registered state, so registration order decides where the
        // worklet starts; this also applies after a transition returns null. Returns null only if
        // no state was registered.
        if (currentState == null && states.size() > 0)
        {
            currentState = (State) states.get(0);
        }
        return currentState;
    }

    /**
     * Sets the current <code>State</code> of the work.
     * 
     * @param currentState
     *            The current state to set.
     */
    public void setCurrentState(State currentState)
    {
        this.currentState = currentState;
    }

    /**
     * Implemented by sub classes to register states and transitions
     */
    public abstract void registerStatesAndTransitions();

    /**
     * 
     * @return ID of the worklet
     */
    public String getId()
    {
        return id;
    }

    /**
     * Sets worklet Id.
     * 
     * @param id
     *            the <code>id</code> to set.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Adds a state
     * 
     * @param state
     *            the state
     */
    protected void addState(State state)
    {
        states.add(state);
        stateMap.put(state.getId(), state);
    }

    /**
     * Returns a state
     * 
     * @param id
     *            the ID of the state
     * @return <code>State</code> or null if it doesn't exists
     */
    public State getState(String id)
    {
        return (State) stateMap.get(id);
    }

    /**
     * 
     * @return a list of <code>State</code>s of the Worklet.
     */
    public State[] listStates()
    {
        State[] list = new State[states.size()];
        list = (State[]) states.toArray(list);
        return list;
    }

    /**
     * Executes the work.
     * <ul>
     * <li>Populate current state data with the data from client (params)
     * <li>Execute current state logic and generate the next state
     * <li>Set the current state to the next state
     * <li>If the current state doesn't have a visualization, and only has one transition, it repeat the process
     * <li>The current state is returned
     * </ul>
     * 
     * @param params
     * @param transitionId
     * @return <code>State</code>
     */
    public State doWork(Map params, String transitionId)
    {
        State cState = getCurrentState();
        State fromState = cState;
        populateData(cState, params);
        // A null ID only stores the data and may auto-advance; an unknown ID leaves the current
        // state unchanged.
        if (transitionId != null)
        {
            Transition tr = cState.getTransition(transitionId);
            if(tr != null){
                // transit may return its own source state, as ReportGen does on failure.
                State nextState = tr.transit();
                setCurrentState(nextState);
            }
        }
        cState = getCurrentState();
        Transition[] tList = cState.listTransitions();
        // A state without visualization and with exactly one transition is passed through
        // automatically; the same params are applied to each state reached. A transition that
        // stayed on its state is not taken again.
        if (cState.getVisualization() == null
            && tList.length == 1 && (transitionId == null || cState != fromState))
        {
            return doWork(params, tList[0].getId());
        }
        return cState;
    }

    /**
     * Populates the current state with the data from the client.
     * 
     * @param cState
     *            the current state
     * @param params
     *            parameters
     */
    private void populateData(State cState, Map params)
    {
        Parameter[] stParams = cState.listParameters();
        for (int i = 0; i < stParams.length; i++)
        {
            Object pValue = params.get(stParams[i].getName());
            // Only non-empty strings are applied; other value types and empty strings keep the
            // parameter's previous value.
            if (pValue != null && pValue instanceof String && !StringTools.isEmpty(pValue))
            {
                // This worklet is the parent used for the conversion.
                stParams[i].setValueStr((String) pValue, this);
            }
        }

    }

    /** 
     * Worklet description (from meta data)
     * @return Returns the description.
     */
    public String getDescription()
    {
        return description;
    }

    /** 
     * Sets the description
     * @param description The description to set.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

}
