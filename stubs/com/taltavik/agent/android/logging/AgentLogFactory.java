// Stand-in for the APM agent's AgentLogFactory (vendor code, not served).
package com.taltavik.agent.android.logging;

public class AgentLogFactory {
    private static final AgentLog log = new AgentLog();

    public static AgentLog getAgentLog() {
        return log;
    }

    public static AgentLog getLog() {
        return log;
    }
}
