package cn.evledex.maillauncher.login;

import cn.evledex.task.Communication;

/**
 * Runs the scan request on the thread started by authenticate.
 */
class ScanStartTask implements Runnable
{
    final UmcResponseParser parser;
    final Communication scanTask;
    
    ScanStartTask(UmcResponseParser p, Communication c)
    {
        parser = p;
        scanTask = c;
    }
    
    @Override
    public void run()
    {
        scanTask.execute();
    }
}
