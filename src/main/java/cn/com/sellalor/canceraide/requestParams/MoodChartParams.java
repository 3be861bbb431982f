package cn.com.sellalor.canceraide.requestParams;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(host = "http://www.app-server.example", path = "api/Patient/InstantMe/History")
public class MoodChartParams extends RequestParams {
    public String from;
    public String to;
}
