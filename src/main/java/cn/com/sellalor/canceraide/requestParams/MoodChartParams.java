/*
 * Requests mood history for a range given by the from and to string fields, which are sent as
 * parameters of those names.
 */
package cn.com.sellalor.canceraide.requestParams;

import cn.com.sellalor.canceraide.constant.Constants;
import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(host = Constants.SERVER_URL, path = "api/Patient/InstantMe/History")
public class MoodChartParams extends RequestParams {
    public String from;
    public String to;
}
