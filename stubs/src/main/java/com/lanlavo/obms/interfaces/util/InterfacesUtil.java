// Stand-in for the access-control devices' face feature service (FaceInfoManager.getFaceEigen through the ACDG
// service): a device computes a feature value for each face picture it is sent.
package com.lanlavo.obms.interfaces.util;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.TypeReference;
import com.lanlavo.admin.commucation.server.response.base.GeneralJsonResponse;
import com.lanlavo.obms.interfaces.costants.ACDGMethod;
import com.lanlavo.obms.interfaces.request.accesscontrol.secondaccess.person.FaceDataParam;
import com.lanlavo.obms.interfaces.request.accesscontrol.secondaccess.person.FaceEigenParams;
import com.lanlavo.obms.interfaces.response.accesscontrol.FaceDataResponse;
import com.lanlavo.obms.interfaces.response.accesscontrol.FaceEigenResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers face feature requests: per picture, the URL it came with and a value computed from the picture's path
 * (the URL without host and query); a picture without a URL fails. Logs every request.
 */
public final class InterfacesUtil {

    private static final Logger logger = LoggerFactory.getLogger(InterfacesUtil.class);

    private InterfacesUtil() {
    }

    public static <T> T invokeFaceEigenServiceAndResolveResult(ACDGMethod method, String deviceCode,
                                                               FaceEigenParams params, int timeout,
                                                               TypeReference<T> resultType) {
        logger.info("{} to {}: {} pictures, timeout {} ms", method.getMethod(), deviceCode, params.getFaceData().size(), timeout);
        List<FaceDataResponse> faceData = new ArrayList<>();
        for (FaceDataParam picture : params.getFaceData()) {
            FaceDataResponse data = new FaceDataResponse();
            data.setUserId(picture.getUserId());
            data.setFaceUrl(picture.getFaceUrl());
            data.setResult(picture.getFaceUrl() != null);
            if (picture.getFaceUrl() != null) {
                data.setFaceEigen(digest(picturePath(picture.getFaceUrl())));
            } else {
                data.setErrorCode("NoPicture");
            }
            faceData.add(data);
        }
        FaceEigenResponse eigens = new FaceEigenResponse();
        eigens.setFaceData(faceData);
        GeneralJsonResponse<FaceEigenResponse> response = new GeneralJsonResponse<>();
        response.setResult(true);
        response.setParams(eigens);
        return JSON.parseObject(JSON.toJSONString(response), resultType);
    }

    private static String picturePath(String url) {
        String path = url.replaceFirst("^[a-z]+://[^/]*/", "");
        int query = path.indexOf('?');
        return query < 0 ? path : path.substring(0, query);
    }

    private static String digest(String text) {
        try {
            return Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
