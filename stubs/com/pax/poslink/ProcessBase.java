// Stand-in for the card terminal SDK's ProcessBase: the state a transport such as ProcessUart works with (packed requests, response, timer, timeout, cancel and status flags).
package com.pax.poslink;

import java.util.ArrayList;

abstract class ProcessBase {

    Log m_log = new Log();
    ProcessTransResult transResult = new ProcessTransResult();
    ArrayList<String> requestsList = new ArrayList<String>();
    String response = "";
    int timeOut = 60000; // ms
    volatile int cancelFlag = 0; // 0 idle, 1 cancel asked, 2 cancel sent
    volatile int reportedStatusFlag = -1;
    volatile int reportedStatus = -1;
    Timer timer = new Timer();
    private long startTime = System.currentTimeMillis();

    abstract ProcessTransResult process() throws Exception;

    void initTran() {
        transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
        transResult.Msg = "";
        startTime = System.currentTimeMillis();
        timer.setTick(0);
    }

    boolean isTimeout() {
        if (System.currentTimeMillis() - startTime > timeOut) {
            transResult.Code = ProcessTransResult.ProcessTransResultCode.TimeOut;
            transResult.Msg = "TIME OUT";
            return true;
        }
        return false;
    }

    void packCancelCommand(StringBuffer out) {
        String body = "A14\u001c1.31\u0003";
        out.append('\u0002').append(body).append(common.lrc(body));
    }

    // Counts in ticks of 0.1 s.
    static class Timer {
        private long base = System.currentTimeMillis();

        int getTick() {
            return (int) ((System.currentTimeMillis() - base) / 100);
        }

        void setTick(int tick) {
            base = System.currentTimeMillis() - tick * 100L;
        }
    }
}
