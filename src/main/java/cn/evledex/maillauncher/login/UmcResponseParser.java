/*
 * Runs a scan-login authentication request and interprets its XML reply. authenticate wraps a
 * ScanResultHandler in a UmcAuthEntity, builds a ScanRequest on it and runs that on a new thread
 * through ScanStartTask. The handler stores the reply in responseXml and calls parseResponse.
 * parseResponse walks the pull-parser events, saves passid, uid and artifact into CookieStore as
 * they appear, and reports through the ResultCallback when the response element closes.
 */
package cn.evledex.maillauncher.login;

import android.util.Log;
import android.util.Xml;

import cn.evledex.maillauncher.request.ScanRequest;
import cn.evledex.maillauncher.callback.ResultCallback;
import cn.evledex.maillauncher.request.UmcAuthEntity;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UmcResponseParser
{
    /**
     * Written by ScanResultHandler just before it calls parseResponse; it must be non-null when
     * parseResponse runs.
     */
    public String responseXml;

    public static final UmcResponseParser create()
    {
        return new UmcResponseParser();
    }

    final void parseResponse(ResultCallback callback)
    {
        try
        {
            // Starts empty, so a reply with no resultCode element ends in the generic failure.
            String resultCode = "";
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(responseXml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        String startTag = parser.getName();
                        if ("response".equals(startTag))
                        {
                        }
                        else if ("resultCode".equals(startTag))
                        {
                            // nextText leaves the parser on this element's end tag, so the next()
                            // below moves past it and the END_TAG case never sees these elements.
                            resultCode = parser.nextText();
                        }
                        else if ("resultMsg".equals(startTag))
                        {
                        }
                        else if ("passid".equals(startTag))
                        {
                            String passid = parser.nextText();
                            // Values are stored as soon as they are read, whatever resultCode
                            // turns out to be.
                            CookieStore.setPassId(passid);
                        }
                        else if ("uid".equals(startTag))
                        {
                            String uid = parser.nextText();
                            CookieStore.setUid(uid);
                        }
                        else if ("artifact".equals(startTag))
                        {
                            String artifact = parser.nextText();
                            CookieStore.setArtifact(artifact);
                        }
                        else if ("extContent".equals(startTag))
                        {
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        String endTag = parser.getName();
                        Log.d("UMCAuthenticationUtils", "end tag is: "
                                + endTag);
                        // The outcome is reported only when </response> closes, and a reply
                        // without that end tag ends the loop with no callback. For example,
                        // <response><resultCode>S_OK</resultCode></response> calls
                        // onSuccess("success").
                        if ("response".equals(endTag))
                        {
                            if (resultCode.equals("S_OK"))
                            { // 认证成功，no异常
                                callback.onSuccess("success");
                            }
                            else if (resultCode.equals("FS_UNKNOWN"))
                            { // 认证失败，有异常
                                callback.onError("-1", "未知系统异常");
                            }
                            else
                            {
                                callback.onError("-1", "身份验证失败，请稍后重试");
                            }

                        }
                        break;
                }
                eventType = parser.next();
            }

        }
        catch (XmlPullParserException e)
        {
            // Malformed XML or a read error reports the generic failure; runtime exceptions are
            // not caught here and, when called from ScanResultHandler, land in its catch-all.
            e.printStackTrace();
            callback.onError("-1", "身份验证失败，请稍后重试");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            callback.onError("-1", "身份验证失败，请稍后重试");
        }
    }

    public final void authenticate(ResultCallback callback)
    {
        // The handler holds this parser, so the reply lands in this instance's responseXml.
        UmcAuthEntity entityBack = new UmcAuthEntity(new ScanResultHandler(this, callback));
        ScanRequest realEntity = new ScanRequest(entityBack);
        Thread t = new Thread(new ScanStartTask(this, realEntity));
        t.start();
    }
}
