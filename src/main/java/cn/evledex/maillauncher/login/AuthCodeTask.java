/*
 * Runnable that AuthCodeSender.start hands to a new thread, so requestAuthCode and its callbacks
 * run off the calling thread.
 */
package cn.evledex.maillauncher.login;

class AuthCodeTask implements Runnable
{
    final AuthCodeSender authCodeSender;

    AuthCodeTask(AuthCodeSender authCodeSender)
    {
        this.authCodeSender = authCodeSender;
    }

    @Override
    public void run()
    {
        authCodeSender.requestAuthCode();
    }
}
