/*
 * Runnable that authenticate gives to a new thread, so the scan request's execute call runs off
 * the caller's thread.
 */
package cn.evledex.maillauncher.login;

import cn.evledex.task.Communication;

class ScanStartTask implements Runnable
{
    final UmcResponseParser parser;
    final Communication scanTask;
    
    ScanStartTask(UmcResponseParser parser, Communication scanTask)
    {
        this.parser = parser;
        this.scanTask = scanTask;
    }
    
    @Override
    public void run()
    {
        scanTask.execute();
    }
}
