/*
 * Offers add, update, batch delete, single read and paged search of cascade proxy domains under
 * /v1.1/domain, each checked against the CASCADE menu. Add and update can forward the request to
 * another cluster server. That happens when the body has no server code and the chosen or stored
 * server is not the local one. The forwarded body then carries a server code, so the receiving
 * server handles it locally. All other requests go to DomainService through the BaseController
 * success and paging helpers. Add records a success or failure operation log, and a forwarded
 * update records a success log.
 */
package com.lanlavo.admin.restapi.api.v1s1.domain.controller;

import com.lanlavo.admin.biz.domain.bean.Domain;
import com.lanlavo.admin.biz.domain.service.DomainService;
import com.lanlavo.admin.biz.face.service.PushClusterServiceUtil;
import com.lanlavo.obms.log.LogProcessor;
import com.lanlavo.common.enums.OperateResultEnum;
import com.lanlavo.admin.biz.server.bean.Server;
import com.lanlavo.admin.biz.server.service.ServerService;
import com.lanlavo.obms.log.type.LogContentEnum;
import com.lanlavo.admin.domain.handler.DomainHandler;
import com.lanlavo.admin.restapi.api.v1s1.base.controller.BaseController;
import com.lanlavo.admin.restapi.api.v1s1.domain.vo.DomainVo;
import com.lanlavo.admin.restapi.api.v1s1.domain.xo.DomainGroupInterfaceEnum;
import com.lanlavo.admin.restapi.api.v1s1.domain.xo.DomainXo;
import com.lanlavo.admin.restapi.api.v1s1.domain.xo.PageDomainXo;
import com.lanlavo.commons.annotations.AuthCheck;
import com.lanlavo.commons.annotations.LongString;
import com.lanlavo.commons.api.common.ResponseInfo;
import com.lanlavo.commons.api.common.vo.IdVo;
import com.lanlavo.commons.auth.TokenInfo;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.enums.MenuCodeEnum;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.commons.log.ApiLog;
import com.lanlavo.commons.util.ResponseUtil;
import com.lanlavo.commons.util.StringUtil;

import jakarta.annotation.Resource;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.client.RestTemplate;

/**
 * 级联代理域
 */

@Controller("v1s1DomainController")
@RequestMapping(value = "/v1.1/domain")
@Validated
public class DomainController extends BaseController {
    @Resource
    private DomainService domainService;
    @Resource
    private ServerService serverService;
    /**
     * Used only to forward add and update requests to other cluster servers.
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * 增加级联代理域
     * @param domainXo
     * @return
     */
    @AuthCheck(menuCode = MenuCodeEnum.CASCADE)
    @PostMapping("")
    @ResponseBody
    public ResponseInfo<IdVo> addDomain(@RequestBody @Validated(value = DomainGroupInterfaceEnum.AddDomain.class) DomainXo domainXo) {
        IdVo idVo = new IdVo();
        try {
            // A server code sent by the caller skips server selection and forwarding, and the
            // domain is stored on this server.
            if (StringUtils.isBlank(domainXo.getServerCode())) {
                Server server = DomainHandler.getInstance().getOneAvailableServer();
                // The code is set before forwarding so the receiving server finds it non-blank and
                // stores the domain instead of forwarding again.
                domainXo.setServerCode(server.getCode());
                if (!PushClusterServiceUtil.isLocalServer(server.getCode())) {
                    String serverAddress = serverService.getServerAddressByIp(server.getIp()) + "/brms/api/v1.1/domain";

                    HttpHeaders headers = new HttpHeaders();
                    // The caller's token is passed on so the target server authenticates the same
                    // user.
                    headers.set("X-Subject-Token", getToken());
                    headers.setContentType(MediaType.APPLICATION_JSON);
                    HttpEntity<DomainXo> request = new HttpEntity<>(domainXo, headers);

                    logger.info(String.format("cluster add domain: server %s", serverAddress));

                    ResponseInfo resp = restTemplate.postForObject(serverAddress, request, ResponseInfo.class);

                    logger.info(("cluster add domain response: " + resp.toString()));
                    // The remote response is returned as it is: no local id is built, and no
                    // success log is written for a forwarded add.
                    return resp;
                }
            }
            // The login check runs only on the local path; forwarded requests rely on the target
            // server's own check.
            TokenInfo tokenInfo = getCurrentTokenInfo();
            // A user id of 0 counts as not logged in, the same as a missing token.
            if ((null == tokenInfo) || (0L == tokenInfo.getUserId())) {
                throw new BusinessException(ReturnCode.User_NOT_Login);
            }
            Domain domain = domainXo.convertXoToObj();
            domain.setCreateUserId(tokenInfo.getUserId());
            domainService.insert(domain);
            idVo.setId(String.valueOf(domain.getId()));
            LogProcessor.getInstance().addLog(LogContentEnum.DOMAIN_ADD, getLocale(), OperateResultEnum.SUCCESS, domainXo.getIp());
        } catch (Exception e) {
            // Every exception, including a failed forward, writes a failure log and is then
            // rethrown, so the caller still gets the error.
            LogProcessor.getInstance().addLog(LogContentEnum.DOMAIN_ADD, getLocale(), OperateResultEnum.FAIL, domainXo.getIp());
            throw e;
        }

        return ResponseUtil.build(idVo);
    }

    /**
     * 级联代理域更新
     * @param id
     * @param domainXo
     * @return
     */
    @AuthCheck(menuCode = MenuCodeEnum.CASCADE)
    @PutMapping("/{id}")
    @ResponseBody
    public ResponseInfo updateDomain(@PathVariable @LongString(min = 1) String id, @RequestBody @Validated(value = DomainGroupInterfaceEnum.UpdateDomain.class) DomainXo domainXo) {
        // Forwarding is considered only when the body has no server code; otherwise the update
        // runs locally.
        if (StringUtils.isBlank(domainXo.getServerCode())) {
            Domain dbDomain = domainService.findById(Long.parseLong(id));
            if (!PushClusterServiceUtil.isLocalServer(dbDomain.getServerCode())) {
                String serverAddress;
                try {
                    // If the stored server's address cannot be resolved, another available server
                    // is chosen, and the forwarded domain is given that server's code.
                    serverAddress = serverService.getServerAddressByServerCode(dbDomain.getServerCode());
                    domainXo.setServerCode(dbDomain.getServerCode());
                } catch (BusinessException e) {
                    Server server = DomainHandler.getInstance().getOneAvailableServer();
                    serverAddress = serverService.getServerAddressByServerCode(server.getCode());
                    domainXo.setServerCode(server.getCode());
                }

                // The id is appended so the remote PUT reaches the same update endpoint on the
                // target server.
                serverAddress += "/brms/api/v1.1/domain/" + id;
                HttpHeaders headers = new HttpHeaders();
                headers.set("X-Subject-Token", getToken());
                headers.setContentType(MediaType.APPLICATION_JSON);
                HttpEntity<DomainXo> request = new HttpEntity<>(domainXo, headers);
                restTemplate.put(serverAddress, request);
                // The success log is written once put returns without an exception, since put
                // returns no result to check.
                LogProcessor.getInstance().addLog(LogContentEnum.DOMAIN_UPDATE,getLocale(),OperateResultEnum.SUCCESS,domainXo.getIp());
                return super.success();
            }
        }
        // The id from the path replaces any id in the body before the update.
        domainXo.setId(Long.parseLong(id));
        return super.success(domainXo.convertXoToObj(), domainService::update);
    }

    /**
     * 级联代理域删除
     * @param ids
     * @return
     */
    @AuthCheck(menuCode = MenuCodeEnum.CASCADE)
    @DeleteMapping("")
    @ResponseBody
    public ResponseInfo deleteDomains(@RequestParam(value = "ids") @NotBlank String ids) {
        // Only the outer whitespace is trimmed, so "3,5" becomes [3, 5], but "3, 5" throws
        // NumberFormatException on " 5", as does an empty segment in "3,,5".
        List<Long> idList = Arrays.asList(ids.trim().split(",")).stream().map(s -> Long.parseLong(s)).collect(Collectors.toList());
        return super.success(idList, domainService::batchDelete);
    }

    /**
     * 获取级联代理域
     * @param id
     * @return
     */
    @AuthCheck(menuCode = MenuCodeEnum.CASCADE)
    @GetMapping("/{id}")
    @ResponseBody
    public ResponseInfo<DomainVo> getDomain(@PathVariable @NotBlank String id) {
        // The id is trimmed before parsing; text that is not a number throws NumberFormatException
        // before the service is called.
        return super.success(Long.parseLong(id.trim()), domainService::findById, DomainVo::new);
    }

    /**
     * 分页查询级联域
     * @param pageDomainXo
     * @return
     */
    @AuthCheck(menuCode = MenuCodeEnum.CASCADE)
    @GetMapping("/page")
    @ResponseBody
    @ApiLog
    public ResponseInfo<DomainVo> getPageDomains(@Valid PageDomainXo pageDomainXo) {
        String keyword = pageDomainXo.getKeyword();
        // The keyword is replaced by the result of StringUtil.charactersMatch before conversion,
        // so the page query uses the processed keyword, not the raw input.
        pageDomainXo.setKeyword(StringUtil.charactersMatch(keyword));
        return super.getPageResponse(pageDomainXo.convertXoToObj(), domainService::getPage, DomainVo::new);
    }
}
