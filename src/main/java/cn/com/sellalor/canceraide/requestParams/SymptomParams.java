/*
 * Request bound to the patient symptom path; it declares no fields, so callers supply every
 * parameter.
 */
package cn.com.sellalor.canceraide.requestParams;

import cn.com.sellalor.canceraide.constant.Constants;
import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(host = Constants.SERVER_URL, path = "/api/Patient/MySymptom")
public class SymptomParams extends RequestParams {
}
