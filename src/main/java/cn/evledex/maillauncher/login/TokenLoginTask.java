/*
 * Runnable that builds a verification login form from the account, password, sid and ticket, then
 * posts it through LoginHelper. It passes the ticket as postLogin's third argument, where the
 * credential tasks pass null.
 */
package cn.evledex.maillauncher.login;

class TokenLoginTask implements Runnable {
    final LoginHelper loader;
    final String account;
    final String password;
    final String sid;
    final String ticket;

    TokenLoginTask(LoginHelper loader, String account, String password, String sid, String ticket) {
        this.loader = loader;
        this.account = account;
        this.password = password;
        this.sid = sid;
        this.ticket = ticket;
    }

    @Override
    public void run() {
        String postData = LoginHelper.buildVerifyLoginForm(account, password, sid, ticket);
        // The ticket goes both into the form and to postLogin directly.
        loader.postLogin(account, postData, ticket);
    }
}
