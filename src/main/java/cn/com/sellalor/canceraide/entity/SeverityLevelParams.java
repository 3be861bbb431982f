package cn.com.sellalor.canceraide.entity;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 症状等级请求参数
 */

@HttpRequest(host = "http://www.service.example",path = "/api/Symptom/SeverityLevel")
public class SeverityLevelParams extends RequestParams {
}
