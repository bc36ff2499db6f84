package cn.evledex.pns.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.evledex.pns.registration.BroadcastSender;

/**
 * 缓存上报信息
 */
public class ReportCache {

    // key
    final String reportKey = "report";

    // 上下文
    public Context context;

    /**
     * The context is used for the default SharedPreferences and for the report broadcast after
     * every dispatch.
     */
    public ReportCache(Context context) {
        this.context = context;
    }

    private void recordCount(int type) {
        saveReport(buildPacketXml(10001, "type=" + type + "&amp;count=1"));
    }

    /**
     * Each record is appended to one growing string under the key "report"; a missing key starts
     * from "". commit() writes synchronously before returning.
     */
    private void saveReport(String msg) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        StringBuilder text = new StringBuilder(prefs.getString(reportKey, ""));

        text.append(msg);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(reportKey, text.toString());
        editor.commit();
    }

    private void recordMessage(String msgId, String uid) {
        saveReport(buildPacketXml(20000, "msgId=" + msgId + "&amp;uid=" + uid));
    }

    private void recordType(int type) {
        saveReport(buildPacketXml(10000, "type=" + type + "&amp;count=1"));
    }

    private void recordUid(String uid) {
        // Unlike the other records, this content begins with "&amp;" and has no type or count
        // part.
        saveReport(buildPacketXml(10002, "&amp;uid=" + uid));
    }

    /**
     * 构造xml包格式
     * 
     * @param actionId 统计点编号
     * @param content 内容
     * @return
     */
    public String buildPacketXml(int actionId, String content) {
        // For example, buildPacketXml(10001, "type=2&amp;count=1") returns <object><int
        // name="actionId">10001</int><string name="content">type=2&amp;count=1</string></object>.
        // content is appended exactly as passed.
        StringBuilder xml = new StringBuilder();

        xml.append("<object>").append("<int name=\"actionId\">").append(actionId).append("</int>")
                .append("<string name=\"content\">").append(content).append("</string>").append("</object>");

        return xml.toString();
    }

    /**
     * 分发统计信息然后存入缓存
     * 
     * @param actionId 统计点编号
     * @param count 统计类型
     * @param msgId 消息id
     * @param clientId 用户全网唯一标识
     */
    protected void dispatch(int actionId, int count, String msgId, String clientId) {

        // Action ids other than the four cases store nothing, but the broadcast below is still
        // sent.
        switch (actionId) {

        case 10000: // 定义多种统计点
            recordType(count);
            break;

        case 10001:
            recordCount(count);
            break;

        case 10002:
            recordUid(clientId);
            break;

        case 20000:
            recordMessage(msgId, clientId);
            break;

        default:
            break;
        }

        // Sent after every dispatch, whether or not a record was stored.
        BroadcastSender.sendReport(context);
    }

}
