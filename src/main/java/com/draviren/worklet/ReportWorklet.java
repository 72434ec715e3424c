/*
 * Models a report as a two-state worklet: an initial state whose one transition, ReportGen, builds
 * the report from the initial state's parameter values, and a Show Report state that points at the
 * generated file. The factory fills in the Report and the initial state's parameters after
 * construction.
 */
package com.draviren.worklet;

import com.draviren.domain.Report;

/**
 * Implements a report worklet. A report worklet has two states: the initial state and
 * <code>Show Report</code>. This worklet procduces a report. User needs to specify report parameters
 * before the report is generated.
 * 
 */
public class ReportWorklet extends Worklet{
    private static final String REPORT_GEN_TRANSITION = "Generate Report";
    static final String STATE_ID_SHOW_REPORT = "Show Report";
    
    private Report report;
    
    public ReportWorklet()
    {
        super();
    }
    
    public void registerStatesAndTransitions(){
        State initialState = new State(Worklet.STATE_ID_INITIAL, this);
        addState(initialState);
        new ReportGen(this, initialState);
        
        State showReport = new State(STATE_ID_SHOW_REPORT, this);
        // An empty string rather than null stops Worklet.doWork here, since doWork only passes
        // through states whose visualization is null.
        showReport.setVisualization("");
        addState(showReport);
    }

    static class ReportGen extends Transition
    {
        private final ReportWorklet reportWorklet;
        public ReportGen(ReportWorklet reportWorklet, State state )
        {
            super(REPORT_GEN_TRANSITION, state);
            this.reportWorklet = reportWorklet;
        }

        public State transit()
        {
            try
            {
                // On success the Show Report state's visualization is replaced with a link to the
                // generated file.
                String rptFile = this.reportWorklet.report.generate(super.getParentState().getParamMap());
                State nextState = getParentState().getWorklet().getState(STATE_ID_SHOW_REPORT);
                nextState.setVisualization("ViewFile.jsp?ViewFileName="+rptFile+"&FilePath=");
                return nextState;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // On failure the worklet stays on the initial state; doWork does not retry it,
                // because the current state did not change.
                return getParentState();
            }
        }
    }
    
    public Report getReport()
    {
        return report;
    }
    
    public void setReport(Report report)
    {
        this.report = report;
    }
}
