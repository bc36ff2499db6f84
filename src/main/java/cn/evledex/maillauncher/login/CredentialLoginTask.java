/*
 * Runnable that builds a credential login form from the account and password and posts it through
 * the LoginHelper it was given.
 */
package cn.evledex.maillauncher.login;

class CredentialLoginTask implements Runnable {
    final LoginHelper loader;
    final String account;
    final String password;

    CredentialLoginTask(LoginHelper loader, String account, String password) {
        this.loader = loader;
        this.account = account;
        this.password = password;
    }

    @Override
    public void run() {
        String postData = LoginHelper.buildLoginForm(account, password);
        // The third argument is null because this path carries no ticket, unlike TokenLoginTask.
        loader.postLogin(account, postData, null);
    }
}
