/*
 * Wraps one error log entry as a Runnable so it can be handed to an executor; run writes the
 * stored tag, message and throwable through Logger.error.
 */
package cn.evledex.pns.registration;

final class DelayedLog implements Runnable
{
    final String tag;
    final String message;
    final Throwable throwable;

    DelayedLog(String aTag, String aMessage, Throwable aThrowable)
    {
        tag = aTag;
        message = aMessage;
        throwable = aThrowable;
    }


    @Override
    public void run()
    {
        Logger.error(tag, message, throwable);
    }
}
