package cn.com.sellalor.canceraide.entity;

import cn.com.sellalor.canceraide.constant.Constants;
import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 症状等级请求参数
 */

@HttpRequest(host = Constants.SERVER_URL,path = "/api/Symptom/SeverityLevel")
public class SeverityLevelParams extends RequestParams {
}
