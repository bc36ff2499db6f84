/*
 * Runs on the thread AutoLoginCallback starts: it posts the form data through the manager's
 * postRequest and passes a non-empty reply to handleLoginResult. A null or empty reply is dropped,
 * so postRequest's own error message is the only report on that path.
 */
package cn.evledex.maillauncher.login;

import cn.evledex.maillauncher.utils.StringUtil;

class PostDataTask implements Runnable
{
    final AutoLoginCallback callback;
    final String postData;
    
    PostDataTask(AutoLoginCallback callback, String postData)
    {
        this.callback = callback;
        this.postData = postData;
    }
    
    @Override
    public void run()
    {
        String result = callback.loginManager.postRequest(postData);

        if (!StringUtil.isNullOrEmpty(result))
        {
            callback.loginManager.handleLoginResult(result);
        }
    }
}
