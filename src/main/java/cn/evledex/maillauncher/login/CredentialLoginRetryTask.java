/*
 * Runnable that, when run, builds a login form from the stored account and password and posts it
 * through the given LoginHelper with no ticket.
 */
package cn.evledex.maillauncher.login;

class CredentialLoginRetryTask implements Runnable {
    final LoginHelper loader;
    final String account;
    final String password;

    CredentialLoginRetryTask(LoginHelper loader, String account, String password) {
        this.loader = loader;
        this.account = account;
        this.password = password;
    }

    @Override
    public void run() {
        String postData = LoginHelper.buildLoginForm(account, password);
        // Passes null where TokenLoginTask passes its ticket.
        loader.postLogin(account, postData, null);
    }
}
