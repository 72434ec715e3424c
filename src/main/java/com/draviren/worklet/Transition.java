package com.draviren.worklet;

/**
 * <code>Transition</code> is responsible for connecting two <code>State</code> objects
 *  
 */
public abstract class Transition
{
    /** ID of the transition */
    private String id = null;
    /** source <code>State</code> */
    private State parentState = null;

    /**
     * Constructor for <code>Transition</code>
     * 
     * @param id
     *            the ID of the transition
     * @param parentState
     *            source <code>State</code>
     */
    public Transition(String id, State parentState)
    {
        this.id = id;
        this.parentState = parentState;
        // Registration happens inside this constructor, before any subclass constructor body runs;
        // addTransition only needs the ID, which is already set. A null parentState throws
        // NullPointerException here.
        this.parentState.addTransition(this);
    }

    /**
     * Transition method. All sub-classes need to implement the method. In most cases, it contains the execution code and
     * the build of the next state.
     * 
     * @return next state
     */
    abstract public State transit();

    /**
     * 
     * @return ID of the transition
     */
    public String getId()
    {
        return id;
    }

    /**
     * 
     * @return parent state
     */
    public State getParentState()
    {
        return parentState;
    }

}
