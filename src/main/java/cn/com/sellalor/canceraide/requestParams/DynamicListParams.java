package cn.com.sellalor.canceraide.requestParams;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(host = "http://www.app-server.example", path = "/api/Patient/MyUpdates")
public class DynamicListParams extends RequestParams {

}
