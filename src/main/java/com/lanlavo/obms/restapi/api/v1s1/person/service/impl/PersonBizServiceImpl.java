package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.google.common.base.CharMatcher;
import com.lanlavo.base.page.PageRequest;
import com.lanlavo.common.auth.AuthManager;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.cache.redis.RedisCache;
import com.lanlavo.common.cache.redis.RedisUtil;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.constants.FileFormateEnum;
import com.lanlavo.common.constants.ResourceTypeEnum;
import com.lanlavo.common.enums.OperateResultEnum;
import com.lanlavo.common.enums.PalmStyleEnum;
import com.lanlavo.common.enums.PalmTypeEnum;
import com.lanlavo.common.enums.PersonIdTypeEnum;
import com.lanlavo.common.enums.PersonOperateSourceEnum;
import com.lanlavo.common.enums.PersonSourceEnum;
import com.lanlavo.common.enums.SourceTypeEnum;
import com.lanlavo.common.filter.XssFilterRequest;
import com.lanlavo.common.importExport.util.ExcelUtils;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.threadpool.ThreadPoolUtils;
import com.lanlavo.common.util.AesUtil;
import com.lanlavo.common.util.Base64ImageUtil;
import com.lanlavo.common.util.ConfigReader;
import com.lanlavo.iams.util.DateTimeFormatUtil;
import com.lanlavo.common.util.DeviceUtil;
import com.lanlavo.common.util.GlobalParamUtil;
import com.lanlavo.common.util.PasswordUtil;
import com.lanlavo.common.util.PersonUtil;
import com.lanlavo.common.util.QRCodeUtil;
import com.lanlavo.common.util.TimezoneUtil;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.commons.business.BuzFunAuthEnum;
import com.lanlavo.commons.constants.DevicePropertyEnum;
import com.lanlavo.commons.constants.HotDataConsts;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.context.RequestContext;
import com.lanlavo.commons.context.RequestContextHolder;
import com.lanlavo.commons.enums.FaceSourceEnum;
import com.lanlavo.commons.enums.ProductTypeEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.commons.log.DataMaskingUtil;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.EncryptionUtils;
import com.lanlavo.commons.util.EnhancedBeanUtils;
import com.lanlavo.commons.util.EnhancedStringUtils;
import com.lanlavo.commons.util.ExportFileUtils;
import com.lanlavo.commons.util.FileUtil;
import com.lanlavo.commons.util.ImageValidatorUtils;
import com.lanlavo.commons.util.ListUtils;
import com.lanlavo.commons.util.NumberUtils;
import com.lanlavo.commons.util.ResourceBundleUtil;
import com.lanlavo.commons.util.SpringContextUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.commons.util.ZipUtils;
import com.lanlavo.obms.accesscontrol.dao.AntiPassRouteRecordMapper;
import com.lanlavo.obms.accesscontrol.dao.MultiCardDao;
import com.lanlavo.obms.accesscontrol.domain.ExtractPerson;
import com.lanlavo.obms.accesscontrol.domain.ExtractPersonCard;
import com.lanlavo.obms.accesscontrol.domain.MultiCardPersonGroup;
import com.lanlavo.obms.attendance.service.PersonScheduleService;
import com.lanlavo.obms.biz.device.mapper.ChannelPropertyMapper;
import com.lanlavo.obms.biz.device.service.DeviceCacheService;
import com.lanlavo.obms.car.dao.CarDao;
import com.lanlavo.obms.car.domain.Car;
import com.lanlavo.obms.car.domain.CarGroup;
import com.lanlavo.obms.car.domain.ExportVehicleListRecord;
import com.lanlavo.obms.car.domain.ImportGroupInfo;
import com.lanlavo.obms.config.domain.Timezone;
import com.lanlavo.obms.i18n.I18nUtil;
import com.lanlavo.obms.intercom.bean.RegionVersion;
import com.lanlavo.obms.intercom.service.RoomService;
import com.lanlavo.obms.interfaces.enums.PersonType;
import com.lanlavo.obms.log.LogProcessor;
import com.lanlavo.obms.log.type.LogContentEnum;
import com.lanlavo.obms.mail.bean.MailAddress;
import com.lanlavo.obms.mail.bean.MailMessage;
import com.lanlavo.obms.mail.service.MailService;
import com.lanlavo.obms.message.bean.GeneralProducerMessage;
import com.lanlavo.obms.message.bean.PersonRoomMsg;
import com.lanlavo.obms.message.constants.MessageTypeEnum;
import com.lanlavo.obms.message.constants.ObmsMessageTypeEnum;
import com.lanlavo.obms.message.eventnotify.handler.person.BatchDeletePersonsEventNotify;
import com.lanlavo.obms.message.eventnotify.handler.person.PersonEventNotify;
import com.lanlavo.obms.message.eventnotify.handler.visitor.PersonInfoEventNotify;
import com.lanlavo.obms.message.eventnotify.info.visitor.ExportMsgInfo;
import com.lanlavo.obms.message.producer.SubsystemMessageProducer;
import com.lanlavo.obms.message.util.MessageUtil;
import com.lanlavo.obms.passagerule.controller.PassageRuleController;
import com.lanlavo.obms.passagerule.domain.AdvancedPassageRuleRelation;
import com.lanlavo.obms.passagerule.domain.CardErrorInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleResourceInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.domain.TaskAnomalyInfo;
import com.lanlavo.obms.passagerule.mapper.AdvancedPassageRuleRelationMapper;
import com.lanlavo.obms.passagerule.mapper.PassageRuleMapper;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.passagerule.service.PassageTaskAnomalyService;
import com.lanlavo.obms.passagerule.xo.PassageRuleXo;
import com.lanlavo.obms.passagerule.xo.ResourceBindingRuleXo;
import com.lanlavo.obms.person.domain.BatchDeletePersonsInfo;
import com.lanlavo.obms.person.domain.BatchDeletePersonsNotifyMessage;
import com.lanlavo.obms.person.service.PersonGroupService;
import com.lanlavo.obms.resourcerole.bean.ResourceRoleRelation;
import com.lanlavo.obms.resourcerole.service.ResourceRoleService;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureAccessInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureEntranceInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureFaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureLiftInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.PersonFailureFaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.authority.dao.AuthorityPersonFailureDao;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.AuthorityTaskBuilder;
import com.lanlavo.obms.restapi.api.v1s1.authority.mappersharding.AuthorityTaskDao;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityTaskService;
import com.lanlavo.admin.biz.domain.service.DomainService;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.AvailablePersonBo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonChangeBo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.RolePersonListBo;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.client.IpmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.CardDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FacePictureDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FingerprintDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PalmVeinDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.AuthorityPerson;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.EntranceVehicleGroup;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceRepositoryBean;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Fingerprint;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PalmVein;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.ParkingLotQuota;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.ParkingSpaceQuota;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonFaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonRepeat;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonUserDefinedField;
import com.lanlavo.obms.restapi.api.v1s1.person.service.CardService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonDefinedFieldService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonRepeatService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureAccessInfoCardErrorVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureAccessInfoVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureEntranceInfoVehicleErrorVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureEntranceInfoVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureFaceComparisonInfoVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureLiftInfoVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureListVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailurePassageInfoVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureStatusListVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureStatusVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.RepeatOrExistCardsCarsVo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonAccessInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonAuthenticationInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonBaseInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonEntranceInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonExtensionInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonFaceComparisonInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonResidentInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonUserDefinedFieldXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.vehicle.VehicleDeleteXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.visitor.VisitorIssueXo;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.dao.PersonOrganizationDao;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.domain.PersonOrganization;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.util.OperateRedisCacheForPersonOrganization;
import com.lanlavo.obms.syscode.dao.SysCodeDao;
import com.lanlavo.obms.syscode.domain.SysCodeBean;
import com.lanlavo.obms.task.ImportPersonsTask;
import com.lanlavo.obms.user.dao.UserDao;
import com.lanlavo.obms.user.domain.UserPerson;
import com.lanlavo.admin.biz.user.service.UserService;
import com.lanlavo.obms.vtalk.notify.RoomDetailChangeNotify;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CharacterPredicates;
import org.apache.commons.text.RandomStringGenerator;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Batch person add and delete. Each step keeps the database, the in-memory caches, linked
 * subsystems and device authority tasks in step with each other.
 *
 * Person update flow shared by the ECOS sync and the UI and visitor updates. It writes the
 * database and caches, rebuilds authority tasks, sends role and room notifications, keeps app
 * users in step and adjusts the passage rule counters cached under PASSAGE_RULE_INFO.
 *
 * Collects each person's authorization failures by category into the caller's map, keyed by person
 * ID, so that several categories can fill the same PersonFailureVo.
 *
 * 人员业务服务实现：人员导出、导入标题校验、导入行解析及人员查询。
 *
 * Spring service behind PersonBizService. Header validation here compares each spreadsheet title
 * cell, position by position, with message-bundle text for the requested locale.
 *
 * Validates one row of a person import sheet and, when it passes, fills the given PersonXo with
 * the parsed groups, access rules, face comparison groups, parking quotas and vehicles.
 */
@Service
public class PersonBizServiceImpl implements PersonBizService {

    //~ Fields -----------------------------------------------------------------------------------
    /**
     * Every header mismatch is reported through this logger, which is shared for the whole class.
     */
    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    private static final int TEMPLATE_TITLE_COLUMN = 59;

    private static final int PSS_DATA_LEN = 12;
    /**
     * The limit is 100 * 1024 = 102400 bytes.
     */
    private static final int UPLOAD_FACE_PICTURE_LIMIT = 100 * 1024;
    /**
     * The limit is 200 * 1024 = 204800 bytes.
     */
    private static final int UPLOAD_PALM_VEIN_PICTURE_LIMIT = 200 * 1024;
    private static final int UPLOAD_PALM_VEIN_PICTURE_LIMIT_NUM = 200;
    /**
     * This path resolves to projectPath followed by upload/obms/person/template/. It is the same
     * as IMPORT_PERSON_PIC_TEMPLATE_PATH.
     */
    private static final String TEMPLATE_PATH = Constants.projectPath + "upload"
            + File.separator + "obms" + File.separator + "person" + File.separator + "template" + File.separator;
    private static final String IMPORT_PERSON_PIC_TEMPLATE_PATH = Constants.projectPath + "upload"
            + File.separator + "obms" + File.separator + "person" + File.separator + "template" + File.separator;
    private static final String DSS_COMMON_TEMPLATE_NAME = "person-export";
    private static final String DSS_FAIL_TEMPLATE_NAME = "person-exportFail";
    private static final String PSS_FAIL_TEMPLATE_NAME = "PSS-exportFail";
    private static final String PERSON_IMPORT_PICTURE_FAIL_TEMPLATE_NAME = "person-importPictureFail";
    private static final int STAGE_LEN = 2;
    private static final int BUILDING_LEN = 3;
    private static final int UNIT_LEN = 2;
    private static final int ROOM_LEN = 6;

    private int region;
    private int phaseEnable;
    private int buildingEnable;
    private int unitEnable;
    private static final String DOWNLOAD_URL = "https://app-download.example/html/u6953s/index.html";
    private static final String VDP_PERSON = "vdp-person-mail:";
    /**
     * If catalina.home is unset, string concatenation makes this path start with "null".
     *
     * Generated files go under a per-day and per-user folder in the container's temp upload
     * directory.
     */
    private final String tempPath = System.getProperty("catalina.home") + File.separator
            + "webapps" + File.separator + "upload" + File.separator + "temp" + File.separator;
    @Resource
    private PersonRepeatService repeatService;

    @Resource
    private BrmsClient brmsClient;
    @Resource
    private SysCodeDao sysCodeDao;
    @Resource
    private CarDao carDao;
    @Resource
    private IpmsClient ipmsClient;
    @Resource
    private BaseCache baseCache;

    @Resource
    private PersonService personService;
    @Resource
    private PersonDefinedFieldService personDefinedFieldService;
    @Resource
    private PersonEventNotify personEventNotify;
    @Resource
    private RedisUtil redisUtil;
    @Resource
    private AuthorityTaskBuilder authorityTaskBuilder;
    @Resource
    private PersonScheduleService personScheduleService;
    @Resource
    private SubsystemMessageProducer subsystemMessageProducer;
    @Resource
    private AuthorityPersonFailureDao authorityPersonFailureDao;

    @Resource
    private CardService cardService;
    @Resource
    private PersonGroupService personGroupService;

    @Autowired
    private DataSourceTransactionManager transactionManager;
    @Resource
    private PersonDao personDao;

    @Resource
    private CardDao cardDao;

    @Resource
    private FingerprintDao fingerprintDao;

    @Resource
    private FacePictureDao facePictureDao;
    /**
     * Supplies every expected title, resolved with the locale passed to the check. A sheet whose
     * header is in a different language from that locale fails at index 0.
     */
    @Resource
    private I18nUtil i18nUtil;
    @Resource
    private BatchDeletePersonsEventNotify batchDeletePersonsEventNotify;
    @Resource
    private UserService userService;
    @Resource
    private ResourceRoleService resourceRoleService;
    @Resource
    private PersonOrganizationDao personOrganizationDao;
    @Resource
    private UserDao userDao;
    @Resource
    private ChannelPropertyMapper channelPropertyMapper;
    @Resource
    private DeviceCacheService deviceCacheService;
    @Resource
    private PalmVeinDao palmVeinDao;
    // 通道异常和任务异常
    @Resource
    private PassageTaskAnomalyService passageTaskAnomalyService;
    @Resource
    private PassageRuleMapper passageRuleMapper;
    @Resource
    private DomainService domainService;
    @Resource
    private RoomService roomService;
    @Resource
    private PassageRuleService passageRuleService;
    @Resource
    private AuthorityTaskDao authorityTaskDao;
    @Resource
    private AuthorityTaskService authorityTaskService;
    @Resource
    private MultiCardDao multiCardDao;
    @Resource
    private PassageRuleController passageRuleController;
    @Resource
    private AdvancedPassageRuleRelationMapper advancedPassageRuleRelationMapper;

    @Resource
    private AntiPassRouteRecordMapper antiPassRouteRecordMapper;

    /**
     * Holds picture paths waiting for deletion, capped at 100000. add and addAll throw
     * IllegalStateException once the cap is reached, and paths added before that point stay
     * queued.
     *
     * Capacity is 100000 paths; the worker above is its only consumer.
     */
    private BlockingQueue<String> deletePicturesQueue = new LinkedBlockingQueue<>(100000);
    private AtomicBoolean deletePicAtomicInitFlag = new AtomicBoolean(false);

    //各会话导出的时候会不一样
    /**
     * Keyed by the per-export session key created in exportPersonInfo.
     */
    private Map<String, Map<String, String>> orgFullNameMap = new HashMap<>();

    @Override
    public void addPerson(Person person, PersonXo personXo, int sourceType) {
        addUserDefinedInfo(person, personXo.getUserDefineFields(), false);


        // An unknown source is rejected before any person id is generated or locked, so nothing
        // needs undoing.
        PersonOperateSourceEnum operateSource = PersonOperateSourceEnum.getEnum(personXo.getBaseInfo().getSource());
        if (operateSource == null) {
            throw new BusinessException(ReturnCode.Param_Error);
        }

        // 无人员ID时生成人员ID，否则对已有人员ID加锁
        if (StringUtil.isEmpty(person.getPersonId())) {
            String personId = PersonUtil.getHLockPersonId();
            person.handlePersonId(person,personId);
        } else {
            // A false from getHLock is reported as the person id already existing.
            if (!PersonUtil.getHLock(person.getPersonId())) {
                logger.info("personId exists, personId: " + person.getPersonId());
                throw new BusinessException(ReturnCode.CARD_PERSON_ID_EXISTS);
            }
        }

        // success starts true, so a false from savePersonWithCommit skips authorization and still
        // reaches the cleanup in finally.
        boolean success = true;
        boolean failHasException = false;
        RepeatOrExistCardsCarsVo repeatOrExistCarsVo = null;
        try {
            // savePersonWithCommit commits on its own, so a later failure cannot be rolled back by
            // a transaction. The finally block undoes the add by deleting the person with
            // batchDeleteWithCommit instead.
            success = personService.savePersonWithCommit(person, null);
            personService.updatePersonInfosCache(Arrays.asList(person));

            // 再调用授权。
            if (success) {
                // Sources not listed here keep success as the save result and get no authorization
                // call.
                switch (operateSource) {
                    case FACE_COMPARISON:
                        success = brmsClient.addFaceAuthorize(personXo);
                        break;
                    case PERSON_MANAGER:
                        success = brmsClient.addFaceAuthorize(personXo);
                        repeatOrExistCarsVo = ipmsClient.addVehiclesByPerson(personXo);
                        // A non-null result means vehicles were rejected. It makes the add fail,
                        // and it is kept so the finally block can raise the specific vehicle
                        // error.
                        success = success && (repeatOrExistCarsVo == null);
                        break;
                    case VISITOR_MANAGER:
                    case VISITOR_IMPORT:
                        success = visitorsVehiclesAuthorize(person);
                        break;
                }
                // This runs whatever the authorization step returned. If success is false, the
                // finally block still deletes the person, together with anything saved here.
                personService.savePersonOtherInfo(person, operateSource);
                if (EnhancedLogger.isDebugAble()) {
                    logger.info("after save person other info");
                }
            }

        } catch (Exception e) {
            success = false;
            failHasException = true;
            logger.error(e);
            // The finally block runs before this rethrow completes. If it throws a
            // vehicle-conflict BusinessException, that exception replaces the one caught here.
            // failHasException stops Param_Error from replacing it.
            throw e;
        } finally {
            // 添加失败需要删除已保存的内容
            if (!success) {
                // Errors from the remote cleanups are logged and swallowed, so the local delete
                // and cache eviction below always run.
                try {
                    if( CollectionUtils.isNotEmpty( person.getCars() )  ){
                        ipmsClient.deleteVehicles( new VehicleDeleteXo(Arrays.asList(person.getPersonId()), null));
                    }
                    brmsClient.deleteFaceAuthorize(person.getPersonFaceComparison());
                } catch (Exception e) {
                    logger.error(e);
                }
                personService.batchDeleteWithCommit(Arrays.asList(person.getPersonId()));
                Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
                // The basic-info cache entry is evicted so a person whose add failed is not served
                // from cache.
                personCache.remove(person.getPersonId());

                if (repeatOrExistCarsVo != null) {
                    // Existing card or plate numbers take precedence over an exceeded vehicle
                    // count. If none of the three lists is set, execution falls through to the
                    // Param_Error check.
                    if (repeatOrExistCarsVo.getExistCardNos() != null || repeatOrExistCarsVo.getExistPlateNos() != null) {
                        throw new BusinessException(ReturnCode.ERROR_CAR_EXIST_REPEAT, repeatOrExistCarsVo);
                    } else if (repeatOrExistCarsVo.getOverstepPlateNos() != null) {
                        // The vehicle limit code depends on whether the product is the Pro
                        // edition.
                        throw new BusinessException(ProductTypeEnum.isDssPro() ? ReturnCode.CAR_MAX_NUM_PRO :
                                ReturnCode.CAR_MAX_NUM_EXPRESS, repeatOrExistCarsVo);
                    }
                }

                // A plain false result with no exception is reported as Param_Error.
                if (!failHasException) {
                    throw new BusinessException(ReturnCode.Param_Error);
                }
            }
        }
        // 刷新人员缓存信息
        personService.updateCache(Arrays.asList(person));
        // An authority task is created only for persons added through visitor management with door
        // rights. The task id is taken from System.nanoTime().
        if (PersonOperateSourceEnum.VISITOR_MANAGER.equals(operateSource)
                && CollectionUtils.isNotEmpty(person.getPersonDoorRights())) {
            AuthorityPerson authorityPerson = new AuthorityPerson(person.getPersonId(),
                    person.getPersonPassageRuleRelations(), person.getPersonDoorRights());
            String taskId = String.valueOf(System.nanoTime());
            logger.info("add visitor,create authority task,personId=" + person.getPersonId() + ",taskId=" + taskId);
            authorityTaskBuilder.createAddPersonTasks(Arrays.asList(authorityPerson), taskId, 2, null, sourceType);
        }
        List<RolePersonListBo> dataPerson = getRolePersonListByPersonIds(Arrays.asList(person.getPersonId()),
                ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId(), person);
        List<RolePersonListBo> dataFace = getRolePersonListByPersonIds(Arrays.asList(person.getPersonId()),
                ResourceTypeEnum.FACE_WATCH_ORGANIZATION.getTypeId(), person);
        List<RolePersonListBo> dataAccess = getRolePersonListByPersonIds(Arrays.asList(person.getPersonId()),
                ResourceTypeEnum.ACCESS_AUTHORITY_ORGANIZATION.getTypeId(), person);
        // The person, face-watch and access-authority role lists are merged so subscribers get one
        // add notification.
        List<RolePersonListBo> data = mergeRolePersonList(dataPerson, dataFace, dataAccess);
        personEventNotify.notifyRolePersonChange(data, ObmsMessageTypeEnum.CLIENT_ADD_PERSONS);
    }

    @Override
    public List<String> batchDeletePersons(List<String> allPersonIdList, PersonOperateSourceEnum operateSourceEnum,
                                           String mode, String orgCode, String containChild, Integer sourceType) {
        final BatchDeletePersonsNotifyMessage notifyMessage = new BatchDeletePersonsNotifyMessage();

        Cache batchDeletePersonsCache = CacheManager.getInstance().getCache(CacheName.BATCH_DELETE_PERSON_TASK);
        List<String> failedIdList = new ArrayList<>();
        List<String> successList = new ArrayList<>();
        try {// 暂时设置1s后执行通知消息

            Thread.sleep(1000);
        } catch (InterruptedException e) {
            logger.error("PersonBizServiceImpl batchDeletePersons Exception", e);
        }
        try {

            notifyMessage.setSession((String) batchDeletePersonsCache.get("batch_delete_person_task_session_id"));
            notifyMessage.setFailedCount(0);
            notifyMessage.setSuccessfulCount(0);
            // allPersonIdList must not be null, because size() is read before the emptiness check.
            notifyMessage.setTotalCount(allPersonIdList.size());
            notifyMessage.setFailedPersons(new ArrayList<>());

            if (!CollectionUtils.isEmpty(allPersonIdList)) {
                // 存储需要删除的人员情况
                List<String> needDelPersonIds = new ArrayList<>();
                // 存储无需删除但移除该部门的
                List<String> changeOrgPersonIds = new ArrayList<>();
                // With an orgCode, only persons whose own org matches are deleted. The rest are
                // moved out of the org with an empty orgCode. Ids that getPersonOrgByPersonIds
                // does not return land in neither list.
                if (StringUtils.isNotEmpty(orgCode)) {
                    // 查询人员真实部门是否和该部门一致。不一致只需要改变部门，不需要做删除操作
                    List<Person> allPersonList = personDao.getPersonOrgByPersonIds(allPersonIdList);
                    allPersonList.forEach(i -> {
                        String oldOrgCode = i.getOrgCode();
                        if (TrueFalse.TRUE.getStrCode().equals(containChild)) {
                            //需对所有子部门人员的删除
                            if (oldOrgCode.startsWith(orgCode)) {
                                needDelPersonIds.add(i.getPersonId());
                            } else {
                                //子部门不是目标部门,将自身部门置空
                                changeOrgPersonIds.add(i.getPersonId());
                            }

                        } else {
                            if (oldOrgCode.equals(orgCode)) {
                                needDelPersonIds.add(i.getPersonId());
                            } else {
                                changeOrgPersonIds.add(i.getPersonId());
                            }
                        }

                    });
                } else {
                    needDelPersonIds.addAll(allPersonIdList);
                }

                // Ids are handled in chunks of 1000. For example, 2500 ids give chunks of 1000,
                // 1000 and 500.
                List<List<String>> changeSubList = ListUtils.splitList(changeOrgPersonIds, 1000);
                changeSubList.stream().forEach(idList -> {
                    PersonChangeBo personChangeBo = new PersonChangeBo();
                    personChangeBo.setTargetOrgCode(orgCode);
                    personChangeBo.setContainChild(containChild);
                    personChangeBo.setOrgCode("");
                    personChangeBo.setPersonIds(idList.toArray(new String[idList.size()]));
                    //只是将部门改变
                    personService.batchMoveToGroup(personChangeBo);
                    // Persons that are only moved out of the org count as successful in the
                    // progress message.
                    notifyMessage.addSuccessfulCount(idList.size());
                    batchDeletePersonsEventNotify.notifyDelete(notifyMessage);
                });

                List<List<String>> subList = ListUtils.splitList(needDelPersonIds, 1000);
                subList.stream().forEach(idList -> {
                    // Role data is read before the delete runs, while the persons still exist.
                    List<RolePersonListBo> dataPersonOrg = getRolePersonListByPersonIds(idList,
                            ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId(), null);
                    List<RolePersonListBo> dataFaceOrg = getRolePersonListByPersonIds(idList,
                            ResourceTypeEnum.FACE_WATCH_ORGANIZATION.getTypeId(), null);
                    List<RolePersonListBo> data = mergeRolePersonList(dataPersonOrg, null, dataFaceOrg);
                    TransactionStatus ts = null;
                    boolean successFlag = true;
                    // successList is shared across batches, so it is cleared here to hold only the
                    // current batch's ids when the notification below runs.
                    successList.clear();
                    try {
                        // Each batch of up to 1000 ids runs in its own transaction. A failed batch
                        // rolls back only itself, and earlier batches stay deleted.
                        TransactionDefinition td = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRED);
                        ts = transactionManager.getTransaction(td);
                        processDeltePersons(idList, operateSourceEnum, sourceType);
                        transactionManager.commit(ts);
                        // process redis alarm local cache
                        processAlarmLocalCache(idList);
                        domainService.cleanInvalidDomainPersonCache(idList);
                        PersonUtil.batchReleaseHLock(idList);
                        successList.addAll(idList);
                    } catch (Exception e) {
                        successFlag = false;
                        notifyMessage.addFailedCount(idList.size());
                        notifyMessage.addFailedPersons(personDao.getDeletePersonInfosByPersonIds(idList));
                        failedIdList.addAll(idList);
                        logger.error(e);
                        // Releasing the flags here clears the batch-delete cache keys while later
                        // batches keep running with the session already copied into notifyMessage.
                        releaseBatchDeleteFlag();
                        if ((ts != null) && !(ts.isCompleted())) {
                            try {
                                transactionManager.rollback(ts);
                            } catch (Exception e1) {
                                logger.error(e1);
                            }
                        }
                    }
                    if (successFlag) {
                        notifyMessage.addSuccessfulCount(idList.size());
                    }
                    //通知批量删除进度
                    batchDeletePersonsEventNotify.notifyDelete(notifyMessage);

                    // The client delete notification is sent only for a batch that committed and
                    // finished its cleanup.
                    if (!CollectionUtils.isEmpty(successList)) {
                        //通知人员成功时
                        notifyUserPersonDelete(idList, successList, ObmsMessageTypeEnum.CLIENT_DELETE_PERSONS, data);
                    }
                });
            } else {
                // Empty input still sends one progress message with zero counts, so the caller
                // sees the task end.
                batchDeletePersonsEventNotify.notifyDelete(notifyMessage);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // The batch-delete keys are cleared on every exit, including exceptions.
            releaseBatchDeleteFlag();
        }
        //返回给前端所有无法立即删除的人员id
        return failedIdList;
    }

    /**
     * This removes the session id, locked-org and person-id keys of the batch-delete task, so a
     * new batch delete can start.
     */
    public void releaseBatchDeleteFlag() {
        Cache batchDeletePersonsCache = CacheManager.getInstance().getCache(CacheName.BATCH_DELETE_PERSON_TASK);
        if (batchDeletePersonsCache.get("batch_delete_person_task_session_id") != null) {
            batchDeletePersonsCache.remove("batch_delete_person_task_session_id");
        }
        if (batchDeletePersonsCache.get("batch_delete_locked_person_org") != null) {
            batchDeletePersonsCache.remove("batch_delete_locked_person_org");
        }
        if (batchDeletePersonsCache.get("batch_delete_person_ids") != null) {
            batchDeletePersonsCache.remove("batch_delete_person_ids");
        }
    }

    /**
     * Changes the caller's list in place, so it must support Iterator.remove. On a normal return
     * personList holds only the saved persons. The returned list holds the failed persons first,
     * then those whose ID was blank or already held.
     */
    public List<Person> addBasePersons(List<Person> personList) {
        if (CollectionUtils.isEmpty(personList)) {
            return Collections.emptyList();
        }

        // Only the starting capacity; a batch under 10 starts at 0 and the list grows as needed.
        List<Person> existIdList = new ArrayList<>(personList.size() / 10);
        List<Person> failPersonList = new ArrayList<>(personList.size() / 10);
        Iterator<Person> iterator = personList.iterator();
        // The outer finally runs the rollback even when a BusinessException escapes. In that case
        // handleSuccessPerson is skipped, and persons not yet reached stay in personList
        // unprocessed.
        try {
            while (iterator.hasNext()) {
                Person person = iterator.next();
                try {
                    ReturnCode returnCode = personService.validAddPerson(person, null, null);
                    if (returnCode != ReturnCode.Success) {
                        iterator.remove();
                        failPersonList.add(person);
                        logger.error("valid person fail, person id: " + person.getPersonId() + ", person name: "
                                + person.getLastName() + " " + person.getFirstName() + ", return code: " + returnCode.getDesc());
                        continue;
                    }
                } catch (Exception e) {
                    iterator.remove();
                    failPersonList.add(person);
                    logger.error("valid person fail, person id: " + e.getMessage());
                    continue;
                }

                try {
                    // A blank ID or a lock that cannot be taken puts the person in existIdList,
                    // not failPersonList. That keeps handleFailPerson from deleting rows under an
                    // ID this batch did not create.
                    if (StringUtil.isBlank(person.getPersonId()) || !PersonUtil.getHLock(person.getPersonId())) {
                        iterator.remove();
                        existIdList.add(person);
                        logger.error("personId exists, personId, person id: " + person.getPersonId() + ", person name: "
                                + person.getLastName() + " " + person.getFirstName());
                        continue;
                    }
                    // A false result means nothing usable was stored; the person still goes to the
                    // rollback list so the available count is restored.
                    boolean success = personService.savePersonWithCommit(person, null);
                    if (!success) {
                        iterator.remove();
                        failPersonList.add(person);
                        logger.error("save person fail, person id: " + person.getPersonId() + ", person name: "
                                + person.getLastName() + " " + person.getFirstName());
                        continue;
                    }
                    // The row is already committed here. An exception from here on puts the person
                    // in failPersonList, and handleFailPerson then deletes that committed row.
                    personService.savePersonOtherInfo(person, PersonOperateSourceEnum.PERSON_MANAGER);

                    // deal cache
                    personService.updatePersonInfosCache(Collections.singletonList(person));
                } catch (Exception e) {
                    iterator.remove();
                    failPersonList.add(person);
                    logger.error("save person error, person id: " + person.getPersonId() + ", person name: "
                            + person.getLastName() + " " + person.getFirstName(), e);
                    // A BusinessException aborts the whole batch, while any other exception fails
                    // only this person.
                    if (e instanceof BusinessException) {
                        throw e;
                    }
                } finally {
                    PersonUtil.releaseHLock(person.getPersonId());
                }
            }
        } finally {
            // rollback
            handleFailPerson(failPersonList);
        }

        // success person,publish to other system and modify cache
        handleSuccessPerson(personList);

        // existIdList goes to the caller but never through rollback.
        failPersonList.addAll(existIdList);
        return failPersonList;
    }

    /**
     * Gets the list after failures were removed, so only saved persons reach the cache and the
     * notifications. The events and the subsystem message share one ID list.
     */
    private void handleSuccessPerson(List<Person> personList) {
        if (CollectionUtils.isNotEmpty(personList)) {
            // publish to other system
            personService.updateCache(personList);
            List<String> personIds = personList.stream()
                    .map(Person::getPersonId)
                    .collect(Collectors.toList());
            personEventNotify.notifyPersonChange(personIds, ObmsMessageTypeEnum.CLIENT_ADD_PERSONS);
            subsystemMessageProducer.sendMsg(personIds);
        }
    }

    /**
     * One rollbackPersonAvailableCount call covers the whole batch, whatever the number of
     * failures. Each failed ID is dropped from the basic-info cache before the batch delete, so no
     * cached entry outlives its row.
     */
    private void handleFailPerson(List<Person> failPersonList) {
        if (failPersonList.size() > 0) {
            // batch rollback
            brmsClient.rollbackPersonAvailableCount();
            Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
            List<String> personIds = failPersonList.stream()
                    .map(p -> {
                        String personId = p.getPersonId();

                        // remove invalid cache
                        personCache.remove(personId);
                        return personId;
                    })
                    .collect(Collectors.toList());
            personService.batchDeleteWithCommit(personIds);
            logger.error("batch add person error, fail personIds: " + personIds);
        }
    }

    /**
     * Returns with nothing changed when none of the IDs is found. Otherwise the steps below run in
     * order: caches, related data, primary rows, authority tasks, then picture cleanup. Some steps
     * use the requested IDs and some use only the persons found.
     */
    private void processDeltePersons(List<String> personIdList, PersonOperateSourceEnum operateSourceEnum, Integer sourceType) {
        List<Person> dbPersonList = personService.findPersonInfoByIdsWithAuthority(personIdList, 0, null, true);
        if (CollectionUtils.isEmpty(dbPersonList)) {
            return;
        }

        List<String> sipIdList = new ArrayList<>(personIdList.size() / 10);
        List<PersonFaceComparison> deleteFaceIdList = new ArrayList<>(personIdList.size());
        List<String> cardNoList = new ArrayList<>(personIdList.size());
        List<String> picList = new ArrayList<>(personIdList.size() * 3);
        for (Person person : dbPersonList) {
            // contains keeps each SIP ID once, even if several persons share it.
            if (StringUtils.isNotEmpty(person.getSipId()) && !sipIdList.contains(person.getSipId())) {//SipId非必填，有则添加sipIdList
                sipIdList.add(person.getSipId());
            }
            if (person.getPersonFaceComparison() != null && !CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups()))
                deleteFaceIdList.add(person.getPersonFaceComparison());
            // getCards, getFacePictures and getPalmVeins must be non-null because .stream() is
            // called on them. Null palm-vein pictures are filtered out, null face pictures are
            // not.
            cardNoList.addAll(person.getCards().stream().map(Card::getCardNo).collect(Collectors.toList()));
            picList.addAll(person.getFacePictures().stream().map(FacePicture::getFacePicture).collect(Collectors.toList()));
            picList.addAll(person.getPalmVeins().stream().map(PalmVein::getPicture).filter(Objects::nonNull).collect(Collectors.toList()));
        }

        // remove some caches
        cardService.removeCardSipIdCache(personIdList, sipIdList, cardNoList);
        // get all access group relation to update cache and issue
        List<Long> personGroupIdList = personGroupService.getGroupIdListByPersonIds(personIdList);

        // delete information data before deleting primary data
        personService.deletePersonOtherInfo(personIdList, operateSourceEnum);

        // update person access group cache and issue
        if (CollectionUtils.isNotEmpty(personGroupIdList)) {
            // Uses the group IDs read before deletePersonOtherInfo ran, so it still covers the
            // groups these persons belonged to.
            personGroupService.notifyUpdatePersonGroup(personGroupIdList);
        }
        // not deleted from person organization, delete person vehicles
        if (!PersonOperateSourceEnum.PERSON_ORGANIZATION.equals(operateSourceEnum)) {
            ipmsClient.deleteVehicles(new VehicleDeleteXo(personIdList, null));
        }
        // delete parking quota
        personDao.deleteParkingLotQuota(null, personIdList);
        // Schedules, cached door passwords and face authorizations are cleared for every source
        // except VISITOR_MANAGER.
        if (!PersonOperateSourceEnum.VISITOR_MANAGER.equals(operateSourceEnum)) {
            // delete schedule resource
            personScheduleService.batchDelPerSchedByIds(personIdList);
            // remove open door passwords in cache
            List<String> aesOpenDoorPasswordList = dbPersonList.stream().filter(e -> StringUtils.isNotEmpty(e.getUnlockingPassword())).
                    map(e -> {
                        // The password is held RSA-encrypted, but the cache is keyed by its AES
                        // form. It is decrypted and re-encrypted to get the key, and empty results
                        // are dropped.
                        return PasswordUtil.getAesPassword(PasswordUtil.getRSADeryptPassword(e.getUnlockingPassword(), Constants.PERSON_KEY_TYPE));
                    }).filter(e -> StringUtils.isNotEmpty(e)).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(aesOpenDoorPasswordList)) {
                Cache unlockingCache = CacheManager.getInstance().getCache(CacheName.OPEN_DOOR_PASSWORDS);
                unlockingCache.batchRemove(aesOpenDoorPasswordList);
            }
            if (CollectionUtils.isNotEmpty(deleteFaceIdList)) {
                //根据人员所关联的靶库ID进行分组
                Map<String, List<String>> map = new HashMap<>();
                // Groups person IDs by face comparison group, so deleteFaceAuthorize is called
                // once per group. For example, persons P1 and P2 both in group 7 give one call
                // with [P1, P2] and key "7".
                for (PersonFaceComparison personFaceComparison : deleteFaceIdList) {
                    for (FaceComparisonInfo faceComparisonInfo : personFaceComparison.getFaceComparisonGroups()) {
                        String faceComparisonGroupId = "" + faceComparisonInfo.getFaceComparisonGroupId();
                        List<String> authPersonIdList = map.computeIfAbsent(faceComparisonGroupId, v -> new ArrayList<>());
                        authPersonIdList.add(personFaceComparison.getPersonId());
                    }
                }
                for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                    brmsClient.deleteFaceAuthorize(entry.getValue(), entry.getKey());
                }
            }

        } else {
            //删除车辆
            VehicleDeleteXo vehicleDeleteXo = new VehicleDeleteXo();
            vehicleDeleteXo.setPersonIds(personIdList.stream().map(Object::toString).collect(Collectors.toList()));
            ipmsClient.deleteVehicles(vehicleDeleteXo);
        }
        // issue multi passage rule
        dealIssueMuiltPassageRule(personGroupIdList);
        // delete by person ids
        personService.batchDeleteByPersonIdList(personIdList);

        // delete user person
        List<UserPerson> userPersons = userService.findUserPersons(personIdList);
        if (CollectionUtils.isNotEmpty(userPersons)) {
            userService.batchDeleteUserPerson(dbPersonList);
        }

        //delete anti passBack record
        if (CollectionUtils.isNotEmpty(personIdList)) {
            antiPassRouteRecordMapper.deleteByPersonIds(personIdList);
        }

        // create delete authorityPerson task
        boolean needDeleteAuthority = false;
        // Decides whether a device authority delete task is needed at all. For a person with rule
        // relations, it is needed only if one rule resolves to at least one point; door rights are
        // then not checked. A person without rule relations needs it if it has any door rights.
        // The search stops at the first person that needs it.
        if (!CollectionUtils.isEmpty(dbPersonList)) {
            for (Person person : dbPersonList) {
                if (!CollectionUtils.isEmpty(person.getPersonPassageRuleRelations())) {
                    List<String> ruleIds = person.getPersonPassageRuleRelations().stream()
                            .map(PersonPassageRuleRelation::getRuleId).collect(Collectors.toList());
                    for (String ruleId : ruleIds) {
                        List<String> pointIds = passageRuleService.getPointIdsWithRuleId(ruleId);
                        if (!CollectionUtils.isEmpty(pointIds)) {
                            needDeleteAuthority = true;
                            break;
                        }
                    }
                    if (needDeleteAuthority) {
                        break;
                    }
                } else {
                    if (!CollectionUtils.isEmpty(person.getPersonDoorRights())) {
                        needDeleteAuthority = true;
                        break;
                    }
                }
            }
        }

        if (needDeleteAuthority) {
            String taskId = String.valueOf(System.nanoTime());
            logger.info("delete person,create authority task ,personIds=" + dbPersonList.stream().map(Person::getPersonId).collect(Collectors.toList()) + ",create taskId:" + taskId);
            List<AuthorityPerson> authorityPersonList = new ArrayList<>();
            for (Person person : dbPersonList) {
                String cardNos = null;
                if (!CollectionUtils.isEmpty(person.getCards())) {
                    // Joins card numbers with commas and no trailing separator, for example cards
                    // "A" and "B" give "A,B". The value is null when there are no cards.
                    StringBuilder sb = new StringBuilder();
                    int i = 0;
                    for (Card card : person.getCards()) {
                        i++;
                        sb.append(card.getCardNo());
                        if (i < person.getCards().size()) {
                            sb.append(",");
                        }
                    }
                    cardNos = sb.toString();
                }
                String hasFingerprint = null;
                if (!CollectionUtils.isEmpty(person.getFingerprints())) {
                    // The flags are null, not false, when the person has none of that biometric.
                    hasFingerprint = TrueFalse.TRUE.getStrCode();
                }
                String hasFace = null;
                if (!CollectionUtils.isEmpty(person.getFacePictures())) {
                    hasFace = TrueFalse.TRUE.getStrCode();
                }
                String hasPalmvein = null;
                if (!CollectionUtils.isEmpty(person.getPalmVeins())) {
                    hasPalmvein = TrueFalse.TRUE.getStrCode();
                }
                AuthorityPerson authorityPerson = new AuthorityPerson(person.getPersonId(), person.getPersonPassageRuleRelations(),
                        person.getPersonDoorRights(), cardNos, hasFingerprint, hasFace, hasPalmvein);
                authorityPersonList.add(authorityPerson);
            }

            // create delete authorityPerson task
            if (authorityPersonList.size() == 1) {
                authorityTaskBuilder.createDelPersonTasks(authorityPersonList, taskId, 2, null, sourceType);
            } else {
                authorityTaskBuilder.createDelPersonTasks(authorityPersonList, taskId, 1, null, sourceType);
            }
        }

        // update passage rule info cache
        Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
        // Drops the deleted persons from cached rule info. usedRuleIds makes a rule listed twice
        // for the same person count only once.
        for (Person person : dbPersonList) {
            String personId = person.getPersonId();
            person.getOrgCode();
            List<PersonPassageRuleRelation> relations = person.getPersonPassageRuleRelations();
            List<String> usedRuleIds = new ArrayList<>();

            if (!CollectionUtils.isEmpty(relations)) {
                relations.forEach(personPassageRuleRelation -> {
                    String ruleId = personPassageRuleRelation.getRuleId();
                    if (!usedRuleIds.contains(ruleId)) {
                        usedRuleIds.add(ruleId);
                        // any one rule information not exist cache,just forget it
                        PassageRuleInfo ruleInfo = (PassageRuleInfo) ruleInfoCache.get(ruleId);
                        if (ruleInfo != null) {
                            List<String> personIds = ruleInfo.getPersonIds();
                            if (CollectionUtils.isEmpty(personIds)) {
                                personIds = new ArrayList<>();
                            }
                            // Decremented once per distinct rule, whether or not personIds held
                            // this person.
                            ruleInfo.setPersonCount(ruleInfo.getPersonCount() - 1);
                            if (personIds.contains(personId)) {
                                personIds.remove(personId);
                                ruleInfo.setPersonIds(personIds);
                            }
                            // Written back even when the person list did not change, because the
                            // count always did.
                            ruleInfoCache.put(ruleId, ruleInfo);
                        } else {
                            logger.info("rule info cache not exist,rule id:" + ruleId);
                        }
                    }
                });
            }
        }
        // Cleared for every requested ID, not only those found, once at least one was found.
        Cache cache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
        cache.batchRemove(personIdList);

        // queue pictures for deletion
        if (CollectionUtils.isNotEmpty(picList) && !PersonOperateSourceEnum.VISITOR_MANAGER.equals(operateSourceEnum)) {
            deletePicturesQueue.addAll(picList);
            initDeletePicsTask();
        }
    }


    /**
     * Deleting persons can leave a multi-card group needing more valid persons than it still has.
     * For example, a group whose count fell from 3 to 2 while its valid count stays 3 is set to 2.
     * Math.toIntExact throws ArithmeticException if the group count exceeds the int range.
     */
    private void dealIssueMuiltPassageRule(List<Long> personGroupIdList) {
        if (!org.springframework.util.CollectionUtils.isEmpty(personGroupIdList)) {
            // get need issue multi card
            List<Long> multiCardList = multiCardDao.findIdsByPersonGroupIds(personGroupIdList);
            List<MultiCardPersonGroup> multiCardPersonGroups = multiCardDao.selectPersonGroupByGroupIds(personGroupIdList);
            List<Long> needIssueMuiltPassageRuleIds = new ArrayList<>();
            for (MultiCardPersonGroup multiCardPersonGroup : multiCardPersonGroups) {
                // validCount > groupCount ,refresh group valid count
                if (multiCardPersonGroup.getGroupValidCount() > multiCardPersonGroup.getGroupCount()) {
                    multiCardDao.updateValidCount(multiCardPersonGroup.getId(), Math.toIntExact(multiCardPersonGroup.getGroupCount()));
                    // Only multi-card IDs linked to these groups are re-issued; a clamped count
                    // alone does not trigger issuing.
                    if (multiCardList.contains(multiCardPersonGroup.getMultiCardId())) {
                        needIssueMuiltPassageRuleIds.add(multiCardPersonGroup.getMultiCardId());
                    }
                }
            }
            // issue multi card
            if (CollectionUtils.isNotEmpty(needIssueMuiltPassageRuleIds)) {
                List<AdvancedPassageRuleRelation> ruleRelations = advancedPassageRuleRelationMapper.getRuleByAdvancedRuleIds(needIssueMuiltPassageRuleIds, 5);
                PassageRuleXo xo = new PassageRuleXo();
                // Each linked passage rule is enabled again, which re-issues it with the corrected
                // count.
                xo.setEnable("1");
                for (AdvancedPassageRuleRelation ruleRelation : ruleRelations) {
                    passageRuleController.enablePassageRule(String.valueOf(ruleRelation.getPaassageRuleId()), xo);
                }
            }
        }
    }

    // person name modify, update passage rule resource name
    private void updatePersonResourceName(Person person, Person dbPerson) {
        // change person name need update passageRule resource
        if (!person.getFirstName().trim().equals(dbPerson.getFirstName().trim())) {
            // update passageRule resource
            ResourceBindingRuleXo xo = new ResourceBindingRuleXo("4", dbPerson.getPersonId());
            // Only the trimmed first name is compared and written, so a last-name change leaves
            // the rule resource names as they are. Both first names must be non-null for the trim
            // above.
            List<PassageRuleResourceInfo> resourceInfos = passageRuleMapper.getRuleIdWithResource(xo, null);
            if (!org.springframework.util.CollectionUtils.isEmpty(resourceInfos)) {
                for (PassageRuleResourceInfo info : resourceInfos) {
                    info.setResourceName(person.getFirstName().trim());
                    passageRuleMapper.updateResourceNameWithRuleRelation(info);
                }
            }

        }
    }

    /**
     * 同步ECOS更新人员
     */
    @Override
    public void updatePersonBaseByEcos(Person person, Person dbPerson) {
        //替换对应的资源名称
        updatePersonResourceName(person, dbPerson);
        //删除person security同步到本地数据
        processAlarmLocalCache(Arrays.asList(dbPerson.getPersonId()));
        //更新数据库
        personService.updatePersonBaseByEcos(person);
        //更新缓存
        personService.updatePersonInfosCache(Arrays.asList(person));
        //更新缓存
        personService.updateCache(Arrays.asList(person));
        String taskId = null;
        //更新权限
        if(CollectionUtils.isNotEmpty(person.getPersonPassageRuleRelations())){
            AuthorityPerson authorityPerson = new AuthorityPerson(person.getPersonId(), person.getPersonPassageRuleRelations(), person.getPersonDoorRights());
            // Joins the stored card numbers with commas, for example cards A1 and B2 give "A1,B2".
            // With no cards it stays null.
            String cardNos = null;
            if (!CollectionUtils.isEmpty(dbPerson.getCards())) {
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for (Card card : dbPerson.getCards()) {
                    i ++;
                    sb.append(card.getCardNo());
                    if (i < dbPerson.getCards().size()) {
                        sb.append(",");
                    }
                }
                cardNos = sb.toString();
            }
            // The flags stay null, not false, when the person has no fingerprints, faces or palm
            // veins.
            String hasFingerprint = null;
            if (!CollectionUtils.isEmpty(dbPerson.getFingerprints())) {
                hasFingerprint = TrueFalse.TRUE.getStrCode();
            }
            String hasFace = null;
            if (!CollectionUtils.isEmpty(dbPerson.getFacePictures())) {
                hasFace = TrueFalse.TRUE.getStrCode();
            }
            String hasPalmvein = null;
            if (!CollectionUtils.isEmpty(dbPerson.getPalmVeins())) {
                hasPalmvein = TrueFalse.TRUE.getStrCode();
            }
            // The old state, including the stored credentials, lets the task builder compare it
            // with the new relations.
            AuthorityPerson dbAuthorityPerson = new AuthorityPerson(dbPerson.getPersonId(), dbPerson.getPersonPassageRuleRelations(), dbPerson.getPersonDoorRights(), cardNos, hasFingerprint, hasFace, hasPalmvein);
            // The task id is the current nanoTime as a string.
            taskId = "" + System.nanoTime();
            logger.debug("update person,create authority task,personId = " + person.getPersonId() + ",task Id = " + taskId);
            authorityTaskBuilder.createUpdatePersonTasks(
                    Collections.singletonList(authorityPerson),
                    Collections.singletonList(dbAuthorityPerson), taskId, null, 2, SourceTypeEnum.EDIT_PERSON.getCode(), null);
        }
    }

    /**
     * Updates a person from a request against the stored copy dbPerson. If any save step reports
     * failure, dbPerson is written back and re-cached before a BusinessException is thrown. The
     * later steps run only after a successful save.
     */
    public void updatePerson(Person person, Person dbPerson, PersonXo personXo, Integer sourceType) {
        addUserDefinedInfo(person, personXo.getUserDefineFields(), true);

        // The source and association come from the stored record, so a request cannot change them.
        person.setSource(dbPerson.getSource());
        person.setAssociateId(dbPerson.getAssociateId());

        //替换对应的资源名称
        updatePersonResourceName(person, dbPerson);
        //删除person security同步到本地数据
        processAlarmLocalCache(Arrays.asList(dbPerson.getPersonId()));

        // An unknown source is rejected before any database write. The resource names and alarm
        // cache have already been handled by then.
        PersonOperateSourceEnum sourceEnum = PersonOperateSourceEnum.getEnum(personXo.getBaseInfo().getSource());
        if (sourceEnum == null) {
            throw new BusinessException(ReturnCode.Param_Error);
        }
        List<String> personIdList = new ArrayList<>();
        personIdList.add(person.getPersonId());

        RepeatOrExistCardsCarsVo repeatOrExistCarsVo = null;
        // The cache gets the new values before the save. The finally block puts dbPerson back into
        // the cache when the save fails.
        this.personService.updatePersonInfosCache(Arrays.asList(person));
        boolean success = true;
        try {
            switch (sourceEnum) {
                case FACE_COMPARISON:
                    success = personService.savePersonWithCommit(person, PersonOperateSourceEnum.FACE_COMPARISON);
                    success = success && processFaceComparisonUpdate(dbPerson, person, personXo);
                    // These fields are copied after the save, so this source never writes them.
                    // Later steps (cache, card and SIP cleanup, the authority diff and the SIP
                    // change checks) see the stored values.
                    person.setCards(dbPerson.getCards());
                    person.setSipId(dbPerson.getSipId());
                    person.setAccessType(dbPerson.getAccessType());
                    person.setHouseholder(dbPerson.getHouseholder());
                    person.setGuestUseTimes(dbPerson.getGuestUseTimes());
                    break;
                case PERSON_MANAGER:
                    success = personService.savePersonWithCommit(person, PersonOperateSourceEnum.PERSON_MANAGER);
                    success = success && processFaceComparisonUpdate(dbPerson, person, personXo);
                    repeatOrExistCarsVo = processCarChange(dbPerson, personXo); // update vehicle
                    // A non-null result from processCarChange means a vehicle conflict. It counts
                    // as failure, and the finally block turns it into the specific error.
                    success = success && repeatOrExistCarsVo == null;
                    break;
                case VISITOR_MANAGER:
                    success = personService.savePersonWithCommit(person, PersonOperateSourceEnum.VISITOR_MANAGER);
                    success = success && visitorsVehiclesAuthorize(person);
                    break;
                // Any other source saves nothing here, yet the rest of the update still runs.
                default:
                    break;
            }
        } catch (Exception e) {
            success = false;
            logger.error("update person failed! ", e);
            throw e;
        } finally {
            if (!success) {
                // This runs in finally, so the rollback covers both a false result and a thrown
                // exception. Because the BusinessException is thrown from finally, it replaces any
                // exception rethrown by the catch block.
                this.personService.savePersonWithCommit(dbPerson, sourceEnum);
                this.personService.updatePersonInfosCache(Arrays.asList(dbPerson));
                if (repeatOrExistCarsVo != null) {
                    // Duplicate card or plate numbers take precedence over the plate limit. The
                    // limit error code depends on the product type.
                    if (repeatOrExistCarsVo.getExistCardNos() != null || repeatOrExistCarsVo.getExistPlateNos() != null) {
                        throw new BusinessException(ReturnCode.ERROR_CAR_EXIST_REPEAT, repeatOrExistCarsVo);
                    }
                    if (repeatOrExistCarsVo.getOverstepPlateNos() != null) {
                        throw new BusinessException(ProductTypeEnum.isDssPro() ? ReturnCode.CAR_MAX_NUM_PRO : ReturnCode.CAR_MAX_NUM_EXPRESS, repeatOrExistCarsVo);
                    }
                }
                throw new BusinessException(ReturnCode.Failed);
            }
        }

        // Old auxiliary data is deleted before the new data is saved. Reversing the order would
        // remove the freshly saved rows.
        personService.deletePersonOtherInfoForUpdate(personIdList, sourceEnum);

        if (person.getFacePictureChanged()) {
            // The old face picture is removed in the background and only when the face changed. It
            // is not awaited, so it runs alongside the rest of this method.
            ThreadPoolUtils.COMMON_THREAD_POOL.submit(() -> personService.deleteOldFacePicForUpdate(dbPerson));
        }

        // The old palm vein pictures are always removed in the background, whether or not they
        // changed.
        ThreadPoolUtils.COMMON_THREAD_POOL.submit(() -> personService.deleteOldPalmVeinPicForUpdate(dbPerson));
        personService.savePersonOtherInfo(person, sourceEnum);
        List<String> cardNoList = dbPerson.getCards().stream().map(e -> e.getCardNo()).collect(Collectors.toList());
        this.cardService.removeCardSipIdCache(Arrays.asList(person.getPersonId()),
                StringUtil.isBlank(dbPerson.getSipId()) ? null : Arrays.asList(dbPerson.getSipId()), cardNoList);
        // The stored id is carried over so the cache entry keeps the database key.
        person.setId(dbPerson.getId());
        //更新缓存中的Person信息
        personService.updateCache(Arrays.asList(person));

        // 访客&车辆更新或者人员更新是否下发
        boolean isNeedAuthority = needUpdateAuthority(personXo, dbPerson);

        // With repeatSource "1" the task is not created here; repeatAuth is flagged instead. With
        // "0" the task is built below. Any other value does neither.
        if (isNeedAuthority && "1".equals(personXo.getRepeatSource())) {
            personXo.setRepeatAuth("1");
        }

        // update authority property
        if ("0".equals(personXo.getRepeatSource()) && isNeedAuthority) {
            logger.info("update person,create authority task,personIds=" + personIdList.toString());
            String taskId = "" + System.nanoTime();
            AuthorityPerson authorityPerson = new AuthorityPerson(person.getPersonId(), person.getPersonPassageRuleRelations(), person.getPersonDoorRights());
            String cardNos = null;
            if (!CollectionUtils.isEmpty(dbPerson.getCards())) {
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for (Card card : dbPerson.getCards()) {
                    i ++;
                    sb.append(card.getCardNo());
                    if (i < dbPerson.getCards().size()) {
                        sb.append(",");
                    }
                }
                cardNos = sb.toString();
            }
            String hasFingerprint = null;
            if (!CollectionUtils.isEmpty(dbPerson.getFingerprints())) {
                hasFingerprint = TrueFalse.TRUE.getStrCode();
            }
            String hasFace = null;
            if (!CollectionUtils.isEmpty(dbPerson.getFacePictures())) {
                hasFace = TrueFalse.TRUE.getStrCode();
            }
            String hasPalmvein = null;
            if (!CollectionUtils.isEmpty(dbPerson.getPalmVeins())) {
                hasPalmvein = TrueFalse.TRUE.getStrCode();
            }
            AuthorityPerson dbAuthorityPerson = new AuthorityPerson(dbPerson.getPersonId(), dbPerson.getPersonPassageRuleRelations(), dbPerson.getPersonDoorRights(), cardNos, hasFingerprint, hasFace, hasPalmvein);
            if (!PersonOperateSourceEnum.VISITOR_MANAGER.equals(sourceEnum)) {
                logger.info("update person,create authority task,personId = " + person.getPersonId() + ",task Id = " + taskId);
            } else {
                logger.info("update visitor,create authority task,personId = " + person.getPersonId() + ",task Id = " + taskId);
            }
            authorityTaskBuilder.createUpdatePersonTasks(
                    Arrays.asList(authorityPerson),
                    Arrays.asList(dbAuthorityPerson), taskId, null, 2, sourceType, null);
        }

        AuthManager.getUserIds();

        List<RolePersonListBo> notifyData = new ArrayList<>();
        List<RolePersonListBo> dataPerson = new ArrayList<>();
        List<RolePersonListBo> dataFace = new ArrayList<>();
        List<RolePersonListBo> dataAccess = new ArrayList<>();
        // person_org change
        List<String> orgCodes = PersonOrgUtil.splitOrgWithColon(person.getOrgCodes());
        List<String> dbOrgCodes = PersonOrgUtil.splitOrgWithColon(dbPerson.getOrgCodes());
        // The organisations count as unchanged when the sizes match and every stored code is
        // present. In that case only the current organisation roles are notified.
        if (orgCodes.size() == dbOrgCodes.size() && orgCodes.containsAll(dbOrgCodes)) {
            dataPerson = getRolePersonListByPersonIds(Arrays.asList(dbPerson.getPersonId()), ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId(), dbPerson);
        } else {
            List<RolePersonListBo> dataBefore = getRolePersonListByPersonIds(Arrays.asList(dbPerson.getPersonId()), ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId(), dbPerson);
            List<RolePersonListBo> dataAfter = getRolePersonListByPersonIds(Arrays.asList(dbPerson.getPersonId()), ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId(), person);
            dataPerson = mergeRolePersonList(dataBefore, dataAfter, null);
        }
        // face_watch change
        boolean stateFace = checkFaceGroupChange(dbPerson, person);
        if (stateFace) {
            List<RolePersonListBo> dataBefore = getRolePersonListByPersonIds(Arrays.asList(dbPerson.getPersonId()), ResourceTypeEnum.FACE_WATCH_ORGANIZATION.getTypeId(), dbPerson);
            List<RolePersonListBo> dataAfter = getRolePersonListByPersonIds(Arrays.asList(dbPerson.getPersonId()), ResourceTypeEnum.FACE_WATCH_ORGANIZATION.getTypeId(), person);
            dataFace = mergeRolePersonList(dataBefore, dataAfter, null);
        } else {
            dataFace = getRolePersonListByPersonIds(Arrays.asList(dbPerson.getPersonId()), ResourceTypeEnum.FACE_WATCH_ORGANIZATION.getTypeId(), dbPerson);
        }
        // dataAccess is always empty here, so only the organisation and face watch entries are
        // merged.
        notifyData = mergeRolePersonList(dataPerson, dataAccess, dataFace);
        // 告诉mc person有更改
        personEventNotify.notifyRolePersonChange(notifyData, ObmsMessageTypeEnum.CLIENT_UPDATE_PERSONS);
        // The group change notice goes out only when a stored orgCode exists and differs from the
        // new one.
        if (dbPerson.getOrgCode() != null && !dbPerson.getOrgCode().equals(person.getOrgCode())) {
            // person_org change
            personEventNotify.notifyRolePersonChange(dataPerson, person.getOrgCode(), ObmsMessageTypeEnum.BATCH_UPDATE_PERSON_GROUP);
        }
        // vdpUser "1" keeps an app user. If none is linked, one is registered. If the SIP id
        // changed, or the stored email differs from the request email, only the first linked user
        // is handled.
        if (null != personXo.getResidentInfo() && null != personXo.getResidentInfo().getVdpUser() && "1".equals(personXo.getResidentInfo().getVdpUser())) {
            //没有关联的用户时需要新增vdpUser
            if (userService.findUserPersons(Collections.singletonList(person.getPersonId())).size() == 0) {
                autoRegisterVdpUser(person, personXo, RequestContextHolder.getRequestContext().getLocale());
            } else if (dbPerson.getSipId() != null && (person.getSipId() == null || !person.getSipId().equals(dbPerson.getSipId())) ||
                    ((null != dbPerson.getEmail() && null != person.getEmail()) && !dbPerson.getEmail().equals(personXo.getBaseInfo().getEmail())) ||
                    (dbPerson.getSipId() == null && person.getSipId() != null)) {
                userService.findUserPersons(Collections.singletonList(person.getPersonId()))
                        //只处理第一个userPerson
                        .stream().findFirst().ifPresent(userPerson -> {
                    Long userId = userPerson.getUserId();
                    boolean flag = false;
                    // An email change deletes the app user and registers a new one. The
                    // registration runs even if the delete reports failure, which is only logged.
                    if (null != dbPerson.getEmail() && null != person.getEmail() && !dbPerson.getEmail().equals(person.getEmail())) {
                        flag = brmsClient.deleteAppUsers(Collections.singletonList(userId));
                        autoRegisterVdpUser(person, personXo, RequestContextHolder.getRequestContext().getLocale());
                        if (!flag) {
                            logger.error("delete app user error, " + userId);
                        }
                    } else if (dbPerson.getSipId() != null && (person.getSipId() == null || !person.getSipId().equals(dbPerson.getSipId())) || (dbPerson.getSipId() == null && person.getSipId() != null)) {
                        // A SIP id change freezes the user and then stores a call number built
                        // from the new SIP id.
                        brmsClient.freezeVdpUser(Collections.singletonList(userId), 30000L);
                        userDao.updateCallNumber(userId, generateCallNumber(person.getSipId()));
                    }
                });

            }
        } else if (null != personXo.getResidentInfo() && null != personXo.getResidentInfo().getVdpUser() && "0".equals(personXo.getResidentInfo().getVdpUser())) {
            userService.findUserPersons(Collections.singletonList(person.getPersonId())).stream().findFirst().ifPresent(userPerson -> {
                Long userId = userPerson.getUserId();
                Boolean flag = brmsClient.deleteAppUsers(Collections.singletonList(userId));
                if (!flag) {
                    logger.error("delete app user error, " + userId);
                }
            });
        }
        //业主有变化则处理业主身份
        if (dbPerson.getHouseholder() != null && person.getHouseholder() != null && !dbPerson.getHouseholder().equals(person.getHouseholder())) {
            processHouseHolderChange(person.getPersonId());
        }
        if (this.changeRoomDetail(person, dbPerson)) { // 房间详情是否发生变化
            RoomDetailChangeNotify roomDetailChangeNotify = new RoomDetailChangeNotify();
            // When the SIP id is unchanged, the room is notified once. Otherwise both the new and
            // the old SIP ids are notified.
            if (null != person.getSipId() && person.getSipId().equals(dbPerson.getSipId())) {
                roomDetailChangeNotify.notifyDetailModify(Arrays.asList(person.getSipId()));
            } else {
                roomDetailChangeNotify.notifyDetailModify(Arrays.asList(person.getSipId(), dbPerson.getSipId()));
            }
        }
        // A person without any organisation ends here, and the cached passage rule counters are
        // not adjusted.
        if (StringUtil.isBlank(person.getOrgCode()) && StringUtil.isBlank(person.getOrgCodes())) {
            return;
        }
        Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
        //统计通行规则和资源下的人数
        List<PersonPassageRuleRelation> dbRelations = dbPerson.getPersonPassageRuleRelations();
        List<String> dbRuleIds = new ArrayList<>();
        if (!CollectionUtils.isEmpty(dbRelations)) {
            dbRuleIds = dbRelations.stream().map(PersonPassageRuleRelation::getRuleId).collect(Collectors.toList());
        }
        List<PersonPassageRuleRelation> nowRelations = person.getPersonPassageRuleRelations();
        Map<String, PersonPassageRuleRelation> nowMap = new HashMap<>();
        // Rules reached through the person's organisations are added to the directly related
        // rules, so they count toward membership too.
        List<PassageRuleResourceInfo> resourceInfos = passageRuleService.getRuleInfoWithResourceCodes("3",
                PersonOrgUtil.splitOrgWithColon(person.getOrgCodes()));
        List<String> nowRuleIds = new ArrayList<>();
        if (!CollectionUtils.isEmpty(nowRelations)) {
            nowRuleIds = nowRelations.stream().map(PersonPassageRuleRelation::getRuleId).collect(Collectors.toList());
            // toMap throws IllegalStateException if two relations share a rule id.
            nowMap = nowRelations.stream().collect(Collectors.toMap(PersonPassageRuleRelation::getRuleId, relation -> relation));
        }
        if (!CollectionUtils.isEmpty(resourceInfos)) {
            for (PassageRuleResourceInfo passageRuleResourceInfo : resourceInfos) {
                String ruleId = passageRuleResourceInfo.getRuleId();
                if (!nowRuleIds.contains(ruleId)) {
                    nowRuleIds.add(ruleId);
                }
            }
        }
        // removeAll returns new lists. For example, stored [r1, r2] and current [r2, r3] give add
        // [r3] and delete [r1].
        List<String> addRuleIds = (List<String>) CollectionUtils.removeAll(nowRuleIds, dbRuleIds);
        List<String> deleteRuleIds = (List<String>) CollectionUtils.removeAll(dbRuleIds, nowRuleIds);
        //增加
        if (!CollectionUtils.isEmpty(addRuleIds)) {
            // The map is copied into an effectively final variable so the lambda can use it.
            Map<String, PersonPassageRuleRelation> finalNowMap = nowMap;
            addRuleIds.forEach(r -> {
                PassageRuleInfo info = (PassageRuleInfo) ruleInfoCache.get(r);
                if(info != null){
                    if("0".equals(finalNowMap.get(r).getInherited())){
                        //继承机构的资源组不添加人员名单
                        List<String> personIds = info.getPersonIds();
                        if (CollectionUtils.isEmpty(personIds)){
                            personIds = new ArrayList<>();
                        }
                        personIds.add(person.getPersonId());
                        info.setPersonIds(personIds);
                    }
                    // The count rises for every added rule, whether or not the person was put on
                    // its list. Rules missing from the cache are skipped.
                    info.setPersonCount(info.getPersonCount() + 1);
                    // The entry is written back so the cache holds the changed counts.
                    ruleInfoCache.put(r, info);
                }
            });
        }
        //删除
        if (!CollectionUtils.isEmpty(deleteRuleIds)) {
            deleteRuleIds.forEach(r -> {
                PassageRuleInfo info = (PassageRuleInfo) ruleInfoCache.get(r);
                if(info != null){
                    List<String> personIds = info.getPersonIds();
                    if (!CollectionUtils.isEmpty(personIds)){
                        personIds = personIds.stream().filter(id -> !person.getPersonId().equals(id)).collect(Collectors.toList());
                        info.setPersonIds(personIds);
                    }
                    // The count falls even when the person was not on the rule's person list.
                    info.setPersonCount(info.getPersonCount() - 1);
                    ruleInfoCache.put(r, info);
                }
            });
        }
    }

    /**
     * Returns true when the person's passage rights or anything pushed with them differ from the
     * stored person. A request without access info always counts as changed.
     */
    public boolean needUpdateAuthority(PersonXo personXo, Person dbPerson) {
        if(personXo.getAccessInfo() == null) {
            return true;
        }
        List<String> passageRuleIds = personXo.getAccessInfo().getPassageRuleIds();

        // Points come from two sources: the rules named in the request and the rules bound to the
        // person's org codes. The set merges a point that both sources reach.
        Set<String> pointIds  = new HashSet<>();
        if (!CollectionUtils.isEmpty(passageRuleIds)) {
            for(String ruleId : passageRuleIds){
                List<String> rulePointIds = passageRuleService.getPointIdsWithRuleId(ruleId);
                if(!CollectionUtils.isEmpty(rulePointIds )){
                    pointIds.addAll(rulePointIds);
                }
            }
        }

        List<String> orgs = personXo.getBaseInfo().getOrgCodes();
        if (!CollectionUtils.isEmpty(orgs)) {
            List<PassageRuleResourceInfo> ruleResourceInfos = passageRuleService.getRuleInfoWithResourceCodes("3",orgs);

            for(PassageRuleResourceInfo resourceInfo : ruleResourceInfos){
                List<String> rulePointIds = passageRuleService.getPointIdsWithRuleId(resourceInfo.getRuleId());
                if(!CollectionUtils.isEmpty(rulePointIds )){
                    pointIds.addAll(rulePointIds);
                }
            }
        }



        // Stored points are kept in a list, so a point reached by two stored rules appears twice
        // and counts twice in the size check.
        List<PersonPassageRuleRelation> oldPassageRules =  dbPerson.getPersonPassageRuleRelations();
        List<String> dbPointIds = new ArrayList<>();
        if (!CollectionUtils.isEmpty(oldPassageRules)) {
            for(PersonPassageRuleRelation ruleRelation : oldPassageRules){
                List<String> rulePointIds = passageRuleService.getPointIdsWithRuleId(ruleRelation.getRuleId());
                if(!CollectionUtils.isEmpty(rulePointIds)){
                    dbPointIds.addAll(rulePointIds);
                }
            }
        }

        // When neither side resolves to any point, this returns false before any other field is
        // compared. Name, card or biometric changes alone then do not trigger an update.
        if(dbPointIds.size() ==0 && pointIds.size() == 0){
            return false;
        }
        // Point sets are compared by size and membership, so a reordered but otherwise equal set
        // is unchanged.
        if(dbPointIds.size() != pointIds.size()){
            return  true;
        } else if (dbPointIds.size() >0 && dbPointIds.size() == pointIds.size()){
            if(!dbPointIds.containsAll(pointIds)){
                return true;
            }
        }

        if (dbPointIds.containsAll(pointIds)) {
            String firstName = personXo.getBaseInfo().getFirstName();
            String oldName = dbPerson.getFirstName();
            // Expects a non-null first name in the request. The same holds below for resident
            // info, access type, times, combination password and the face picture list.
            if (!firstName.equals(oldName)) {
                return true;
            }
            List<String> personOrgs = personXo.getBaseInfo().getOrgCodes();
            List<String> oldOrgs = PersonOrgUtil.splitOrgWithColon(dbPerson.getOrgCodes());
            if (personOrgs.size() != oldOrgs.size() || !personOrgs.containsAll(oldOrgs)) {
                return true;
            }

            String roomNo = personXo.getResidentInfo().getSipId();
            String oldRoomNo = dbPerson.getSipId();
            // A null room number in the request matches a stored one that is null or empty. Any
            // non-null value must equal the stored one exactly.
            if ((null ==roomNo  && StringUtil.isNotEmpty(oldRoomNo)) || (null != roomNo && !roomNo.equals(oldRoomNo))) {
                return true;
            }

            String accessType = personXo.getAccessInfo().getAccessType();
            // The stored access type is numeric and is compared through its string form.
            String oldAccessType = String.valueOf(dbPerson.getAccessType());
            if (!accessType.equals(oldAccessType)) {
                return true;
            }

            String startTime = personXo.getAuthenticationInfo().getStartTime();
            String endTime = personXo.getAuthenticationInfo().getEndTime();
            // Stored times are in milliseconds and the request carries seconds. For example,
            // 1700000000123 becomes "1700000000". Any sub-second part is dropped before comparing.
            String oldStartTime = String.valueOf(dbPerson.getStartTimeUTC() / 1000);
            String oldEndTime = String.valueOf(dbPerson.getEndTimeUTC() / 1000);
            if (!startTime.equals(oldStartTime) || !endTime.equals(oldEndTime)) {
                return true;
            }

            List<PersonAuthenticationInfoXo.CardXo> cards = personXo.getAuthenticationInfo().getCards();
            List<String> cardNos = new ArrayList<>();
            // An empty string stands for "no duress card" so the equals check below works when no
            // card is flagged. If several cards are flagged, the last one wins.
            String duressCardNo = new String();
            if (!CollectionUtils.isEmpty(cards)) {
                for (PersonAuthenticationInfoXo.CardXo cardXo : cards) {
                    cardNos.add(cardXo.getCardNo());
                    if(TrueFalse.TRUE.getStrCode().equals(cardXo.getDuressFlag())){
                        duressCardNo =cardXo.getCardNo();
                    }
                }
            }
            List<Card> oldCards = dbPerson.getCards();
            List<String> oldCardNos = new ArrayList<>();
            String oldDuressCardNo = new String();
            if (!CollectionUtils.isEmpty(oldCards)) {
                for (Card card : oldCards) {
                    oldCardNos.add(card.getCardNo());
                    if(TrueFalse.TRUE.getIntCode() == card.getDuressFlag()){
                        oldDuressCardNo =card.getCardNo();
                    }
                }
            }
            // Card numbers are compared by count and membership, ignoring order. A change of which
            // card is the duress card also counts.
            if (cardNos.size() != oldCardNos.size() ||
                    (cardNos.size() == oldCardNos.size() && cardNos.size() > 0 && !cardNos.containsAll(oldCardNos))
                    || !duressCardNo.equals(oldDuressCardNo)
            ) {
                return true;
            }

            String combinationPwd = personXo.getAuthenticationInfo().getCombinationPassword();
            String oldCombinationPwd = dbPerson.getCombinationPassword();
            if (!combinationPwd.equals(oldCombinationPwd)) {
                return true;
            }

            List<PersonAuthenticationInfoXo.FingerPrintXo> fingerPrints = personXo.getAuthenticationInfo().getFingerprints();
            List<String> fingerPrintDatas = new ArrayList<>();
            String duressFingerPrint = new String();
            if (!CollectionUtils.isEmpty(fingerPrints)) {
                for (PersonAuthenticationInfoXo.FingerPrintXo fingerPrintXo : fingerPrints) {
                    // Template data and name are joined into one key, so renaming a fingerprint
                    // counts as a change even when the template is the same.
                    fingerPrintDatas.add(fingerPrintXo.getFingerprint() + fingerPrintXo.getName());
                    if(fingerPrintXo.getDuressFlag().equals(TrueFalse.TRUE.getStrCode())) {
                        duressFingerPrint=fingerPrintXo.getFingerprint();
                    };

                }
            }
            List<Fingerprint> oldFingerPrints = dbPerson.getFingerprints();
            List<String> oldFingerPrintDatas = new ArrayList<>();
            String oldDuressFingerPrint = new String();
            if (!CollectionUtils.isEmpty(oldFingerPrints)) {
                for (Fingerprint fingerprint : oldFingerPrints) {
                    oldFingerPrintDatas.add(fingerprint.getFingerprint() + fingerprint.getName());
                    if(fingerprint.getDuressFlag() == TrueFalse.TRUE.getIntCode()) {
                        oldDuressFingerPrint=fingerprint.getFingerprint();
                    };
                }
            }
            if (fingerPrintDatas.size() != oldFingerPrintDatas.size() ||
                    (fingerPrintDatas.size() == oldFingerPrintDatas.size()
                            && fingerPrintDatas.size() > 0 && !fingerPrintDatas.containsAll(oldFingerPrintDatas))
                            || !duressFingerPrint.equals(oldDuressFingerPrint)
            ) {
                return true;
            }

            List<PersonAuthenticationInfoXo.PalmVeinXo> palmVeins = personXo.getAuthenticationInfo().getPalmVeins();
            List<String> palmVeinDatas = new ArrayList<>();
            if (!CollectionUtils.isEmpty(palmVeins)) {
                for (PersonAuthenticationInfoXo.PalmVeinXo palmVeinXo : palmVeins) {
                    palmVeinDatas.add(palmVeinXo.getPicture() + palmVeinXo.getFeature());
                }
            }
            List<PalmVein> oldPalmVeins = dbPerson.getPalmVeins();
            List<String> oldPalmVeinDatas = new ArrayList<>();
            if (!CollectionUtils.isEmpty(oldPalmVeins)) {
                for (PalmVein palmVein : oldPalmVeins) {
                    oldPalmVeinDatas.add(palmVein.getPicture() + palmVein.getFeature());
                }
            }
            // Palm veins have no duress flag. Only picture plus feature pairs are compared.
            if (palmVeinDatas.size() != oldPalmVeinDatas.size() ||
                    (palmVeinDatas.size() == oldPalmVeinDatas.size() &&
                            palmVeinDatas.size() > 0 && !palmVeinDatas.containsAll(oldPalmVeinDatas))) {
                return true;
            }

            List<String> facePictureDatas = personXo.getBaseInfo().getFacePictures();
            List<FacePicture> oldFacePictures = dbPerson.getFacePictures();
            List<String> oldFacePictureDatas = new ArrayList<>();
            if (!CollectionUtils.isEmpty(oldFacePictures)) {
                oldFacePictureDatas = oldFacePictures.stream().map(FacePicture::getFacePicture).collect(Collectors.toList());
            }
            if (facePictureDatas.size() != oldFacePictureDatas.size() || facePictureDatas.size() > 0 &&
                    facePictureDatas.size() == oldFacePictureDatas.size() && !facePictureDatas.containsAll(oldFacePictureDatas)) {
                return true;
            }
            // Even when nothing differs, a person whose earlier passage push failed is reported as
            // needing an update, so the push is repeated.
            PersonFailureStatusListVo statusListVo = getPersonFailureStatus(Collections.singletonList(dbPerson.getPersonId()), 1, Locale.getDefault());
            if (statusListVo != null && !CollectionUtils.isEmpty(statusListVo.getResults())) {
                List<PersonFailureStatusVo> vos = statusListVo.getResults();
                for (PersonFailureStatusVo vo : vos) {
                    if (vo.getHasPassageFailure().equals(TrueFalse.TRUE.getStrCode())) {
                        return true;
                    }
                }
            }
            return false;
        }


        return true;

    }

    /**
     * Runs on a pool thread, so the caller returns before registration or mail finish. Failures
     * there are only logged or silently ended.
     */
    public void autoRegisterVdpUser(Person person, PersonXo personXo, Locale locale) {
        // The worker thread does not carry the caller's request context. A copy with the token
        // info is built here and set at the start of the task.
        final HttpServletRequest request = new XssFilterRequest(RequestContextHolder.getRequestContext().getRequest(), new HashMap<>(), true);
        final RequestContext copyTokenContext = new RequestContext(locale, request, RequestContextHolder.getRequestContext().getTokenInfo());

        ThreadPoolUtils.COMMON_POOL.execute(() -> {
            RequestContextHolder.setRequestContext(copyTokenContext);
            // A missing room is only logged. Registration still goes ahead.
            if (!roomService.isExistRoomSipId(person.getSipId())) {
                logger.debug("room is not exist: roomId = " + person.getRoomId() + ",personId = " + person.getPersonId());
            }
            // Only a value of exactly "1" requests an app account.
            if (null != personXo.getResidentInfo().getVdpUser() && "1".equals(personXo.getResidentInfo().getVdpUser())) {
                SecureRandom secureRandom = new SecureRandom();
                // Generates an 8-character password of ASCII digits and letters, drawn with
                // SecureRandom.
                RandomStringGenerator generator = new RandomStringGenerator.Builder()
                        .withinRange('0', 'z')
                        .filteredBy(CharacterPredicates.DIGITS, CharacterPredicates.LETTERS)
                        .usingRandom(secureRandom::nextInt)
                        .build();
                String password = generator.generate(8);
                // If registration fails, no mail is sent and no marker is stored.
                if (!brmsClient.registerAppUser(person, password, personXo.getBaseInfo().getEmail())) {
                    return;
                }
                // The email address is passed for both address arguments.
                MailService.SendResult sendResult = sendPersonVdpInfo(password, personXo.getBaseInfo().getEmail(), personXo.getBaseInfo().getEmail(), locale);
                if (sendResult == MailService.SendResult.Send_Mail_Fail) {
                    logger.info("send mail error: " + ReturnCode.EMAIL_SEND_FAIL.getDesc());
                    return;
                }
                if (sendResult == MailService.SendResult.Fail_Mail_Disable) {
                    logger.info("send mail error: " + ReturnCode.Error_Mail_NOT_OPEN.getDesc());
                    return;

                }
                if (sendResult == MailService.SendResult.Error_Msg_Null) {
                    logger.info("send mail error: " + ReturnCode.Email_Error.getDesc());
                    return;

                }
                // The marker is written only after the mail went out. It lasts five minutes and is
                // not overwritten while present.
                redisUtil.setValNx("vdp-person-mail:" + person.getPersonId(), "1", 5L, TimeUnit.MINUTES);
            }
        });


    }

    /**
     * True only when a room-related field differs and the person is linked to a user. Expects the
     * stored person's householder and first name to be non-null.
     */
    private boolean changeRoomDetail(Person person, Person dbPerson) {
        if ((dbPerson.getSipId() != null && (person.getSipId() == null || !person.getSipId().equals(dbPerson.getSipId())))
                || (!dbPerson.getHouseholder().equals(person.getHouseholder()))
                || (!dbPerson.getFirstName().equals(person.getFirstName()))
                || (dbPerson.getPersonPic() == null && person.getPersonPic() != null)
                || (dbPerson.getPersonPic() != null && !dbPerson.getPersonPic().equals(person.getPersonPic()))
                || (!dbPerson.getHouseholder().equals(person.getHouseholder()))) {
            UserPerson userperson = userDao.findUserPersonByPersonId(person.getPersonId());
            if (null != userperson) {
                return true;
            }
        }
        return false;
    }

    /**
     * Notifies subscribers with the ids of every user bound to the person. The message is still
     * sent when that list is empty.
     */
    private void processHouseHolderChange(String personId) {
        List<UserPerson> userPersonList = userService.findUserPersons(Collections.singletonList(personId));
        List<Long> userIds = userPersonList.stream().map(UserPerson::getUserId).collect(Collectors.toList());
        GeneralProducerMessage msg = new GeneralProducerMessage();
        msg.setId(MessageUtil.generateId());
        msg.setMethod(MessageTypeEnum.HOUSEHOLDER_CHANGE.getType());
        msg.setInfo(userIds);
        subsystemMessageProducer.sendMsg(msg);
    }


    /**
     * Publishes the person ids as JSON so consumers can drop their cached entries for these
     * persons.
     */
    public void processAlarmLocalCache(List<String> personIdList) {
        PersonRoomMsg personRoomMsg = new PersonRoomMsg();
        personRoomMsg.setPersonIds(personIdList);
        subsystemMessageProducer.sendStringMsg(ObmsMessageTypeEnum.PERSON_CLEAN, JSON.toJSONString(personRoomMsg));
    }

    /**
     * Reconciles the person's face comparison group authorizations by comparing the stored person
     * (dbPerson) with the incoming one, then publishes PERSON_UPDATE where needed. The return
     * value is the result of the last authorize call made, or true when no call is made.
     */
    private Boolean processFaceComparisonUpdate(Person dbPerson, Person person, PersonXo personXo) {
        boolean success = true;
        // 1. add authorize.
        if(CollectionUtils.isEmpty(dbPerson.getFaceComparisons()) && null != person.getPersonFaceComparison() && !CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups())) {
            success = brmsClient.addFaceAuthorize(personXo);
        }
        // 2. delete authorize.
        else if(!CollectionUtils.isEmpty(dbPerson.getFaceComparisons()) && (null == person.getPersonFaceComparison() || CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups()))) {
            List<FaceComparison> dbFaceComparisons = dbPerson.getFaceComparisons();
            PersonFaceComparison unAuthorizeFaceBean = new PersonFaceComparison();
            List<FaceComparisonInfo> faceComparisonGroups = dbFaceComparisons.stream().map(t -> {
                FaceComparisonInfo bean = new FaceComparisonInfo();
                bean.setFaceComparisonGroupId(t.getFaceComparisonGroupId());
                return bean;
            }).collect(Collectors.toList());
            unAuthorizeFaceBean.setFaceComparisonGroups(faceComparisonGroups);
            unAuthorizeFaceBean.setPersonId(personXo.getBaseInfo().getPersonId());

            success = brmsClient.deleteFaceAuthorize(unAuthorizeFaceBean);
        }
        // 3. add authorize and delete authorize.
        else if(!CollectionUtils.isEmpty(dbPerson.getFaceComparisons()) && !CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups())) {
            Set<String> comparisonGroupIds = getComparisonGroupIds(personXo);
            // Stored ids are turned into strings so they can be compared with the request's string
            // ids. For example, stored {5, 7} and requested {"7", "9"} give variableList ["5"] and
            // variableRevList ["9"].
            Set<String> dbFaceComparisonGroupIds = dbPerson.getFaceComparisons().stream().map(o -> "" + o.getFaceComparisonGroupId()).collect(Collectors.toSet());
            List<String> variableList = (List<String>)CollectionUtils.subtract(dbFaceComparisonGroupIds, comparisonGroupIds);
            List<String> variableRevList = (List<String>)CollectionUtils.subtract(comparisonGroupIds, dbFaceComparisonGroupIds);

            // Same group set on both sides: no authorize call is made, and only a PERSON_UPDATE
            // message is sent.
            if(CollectionUtils.isEmpty(variableList) && CollectionUtils.isEmpty(variableRevList)) {
                PersonRoomMsg personRoomMsg = new PersonRoomMsg();
                personRoomMsg.setPersonIds(Arrays.asList(person.getPersonId()));
                subsystemMessageProducer.sendStringMsg(ObmsMessageTypeEnum.PERSON_UPDATE, JSON.toJSONString(personRoomMsg));
            }
            else {
                List<String> authorizeIds = new ArrayList<>();
                List<Long> unAuthorizeIds = new ArrayList<>();
                // Fills authorizeIds with groups to add and unAuthorizeIds with groups to remove.
                comparisonGroupInfoDispatcher(dbPerson, person, authorizeIds, unAuthorizeIds);

                if (!CollectionUtils.isEmpty(authorizeIds)) {
                    PersonXo authorizePersonXo = new PersonXo();
                    PersonFaceComparisonInfoXo faceComparisonInfo = new PersonFaceComparisonInfoXo();
                    faceComparisonInfo.setFaceComparisonGroupIds(authorizeIds);
                    authorizePersonXo.setFaceComparisonInfo(faceComparisonInfo);
                    authorizePersonXo.setBaseInfo(personXo.getBaseInfo());

                    // When both lists are non-empty, this result is replaced by the delete call
                    // below.
                    success = brmsClient.addFaceAuthorize(authorizePersonXo);
                }

                if (!CollectionUtils.isEmpty(unAuthorizeIds)) {
                    PersonFaceComparison unAuthorizeFaceComparison = new PersonFaceComparison();

                    List<FaceComparisonInfo> faceComparisonGroups = unAuthorizeIds.stream().map(t -> {
                        FaceComparisonInfo bean = new FaceComparisonInfo();
                        bean.setFaceComparisonGroupId(t);
                        return bean;
                    }).collect(Collectors.toList());

                    unAuthorizeFaceComparison.setFaceComparisonGroups(faceComparisonGroups);
                    unAuthorizeFaceComparison.setPersonId(personXo.getBaseInfo().getPersonId());

                    success = brmsClient.deleteFaceAuthorize(unAuthorizeFaceComparison);
                }
            }
        } // 4. do nothing.
        else {
            logger.info("not match condition... ");
        }
        // This runs after every branch. Repository ids come from the database for this person and
        // are turned into strings to be used as hash keys in the FaceRepositories cache.
        List<Long> repositoryIds = personDao.getFaceComparisonId(person.getPersonId());
        if (CollectionUtils.isNotEmpty(repositoryIds)) {
            BaseCache baseCache = SpringContextUtils.getBean(BaseCache.class);
            List<String> faceComparisonGroupIds = repositoryIds.stream().map(String::valueOf).collect(Collectors.toList());
            List<FaceRepositoryBean> faceRepositoryBeans = baseCache.hashMultiGet(CacheName.FaceRepositories.getName(), faceComparisonGroupIds, FaceRepositoryBean.class);
            if (CollectionUtils.isNotEmpty(faceRepositoryBeans)) {
                // Only repositories whose cached source is not 1 cause the PERSON_UPDATE message
                // below.
                List<FaceRepositoryBean> pluginRepos = faceRepositoryBeans.stream().filter(bean -> bean.getSource() != 1).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(pluginRepos)) {
                    PersonRoomMsg personRoomMsg = new PersonRoomMsg();
                    personRoomMsg.setPersonIds(Arrays.asList(person.getPersonId()));
                    subsystemMessageProducer.sendStringMsg(ObmsMessageTypeEnum.PERSON_UPDATE, JSON.toJSONString(personRoomMsg));
                }
            }
        }

        if(!CollectionUtils.isEmpty(dbPerson.getFaceComparisons())) {
            logger.info("dbPersonFaceComparison=[" + dbPerson.getFaceComparisons().stream().map(FaceComparison::getFaceComparisonGroupId).collect(Collectors.toList()) + "] ");
        }
        if(null != person.getPersonFaceComparison() && !CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups())) {
            // This logs the group ids from personXo, not from person.
            logger.info("personFaceComparison=[" + personXo.getFaceComparisonInfo().getFaceComparisonGroupIds() + "]");
        }

        return success;
    }


    /**
     * Person ids are read before any deletion so that the batch delete still gets them.
     */
    @Override
    public void deletePersonsByPersonOrgCodes(List<String> orgCodes, String mode, String orgCode, String containChild, PersonOperateSourceEnum personOperateSourceEnum, int sourceType) {
        List<String> personIdList = personService.getPersonIdsByOrgCodes(orgCodes);
        // Vehicles are removed only when the delete comes from an organization operation and org
        // codes are given. The result is only logged and does not stop the person deletion.
        if (CollectionUtils.isNotEmpty(orgCodes) && PersonOperateSourceEnum.PERSON_ORGANIZATION.equals(personOperateSourceEnum)) {
            Boolean isSuccess = ipmsClient.deleteVehicleWhileDeletingGroup(new VehicleDeleteXo(null, orgCodes));
            logger.info("delete persons by orgCodes: " + orgCodes + " result: " + isSuccess);
        }

        batchDeletePersons(personIdList, personOperateSourceEnum, mode, orgCode, containChild, sourceType);
    }



    @Override
    public PersonFailureListVo getPersonFailureInfos(List<String> personIdList, int dataType, Locale locale) {
        // Keyed by person id, so the setters below merge their failures into one entry per person.
        // Results follow HashMap order, which is not stable.
        Map<String, PersonFailureVo> personMap = new HashMap<>();
        switch (dataType) {
            case 0:
                setPersonFailurePassageInfos(personIdList, personMap, locale);
                setPersonFailureFaceComparisonInfos(personIdList, personMap);
                setPersonFailureEntranceInfos(personIdList, personMap);
                // 0其他
                break;
            case 1:
                // 访问群组
                setPersonFailureAccessInfos(personIdList, personMap);
                break;
            case 2:
                // 人脸底库
                setPersonFailureFaceComparisonInfos(personIdList, personMap);
                break;
            case 3:
                // 出入口
                setPersonFailureEntranceInfos(personIdList, personMap);
                break;
            case 4:
                // 乘梯权限
                setPersonFailureLiftInfos(personIdList, personMap);
                break;
            case 5:
                // 出入口、访问群组、乘梯权限
                setPersonFailureEntranceInfos(personIdList, personMap);
                setPersonFailureAccessInfos(personIdList, personMap);
                setPersonFailureLiftInfos(personIdList, personMap);
                break;
            // An unknown dataType returns an empty result list.
            default:
                break;
        }

        PersonFailureListVo results = new PersonFailureListVo();
        // list to VO
        results.setResults(new ArrayList<>(personMap.values()));

        return results;
    }

    @Override
    public PersonFailureStatusListVo getPersonFailureStatus(List<String> personIdList, int dataType, Locale locale) {
        // Pre-filled with every person from the dao lookup. The status setters call personMap.get
        // on each id their queries return, so this map must already hold all of those ids.
        Map<String, PersonFailureStatusVo> personMap = new HashMap<>();
        List<BatchDeletePersonsInfo> deletePersonInfosByPersonIds = personDao.getDeletePersonInfosByPersonIds(personIdList);
        for(BatchDeletePersonsInfo personInfo : deletePersonInfosByPersonIds) {
            PersonFailureStatusVo vo = new PersonFailureStatusVo();
            vo.setPersonId(personInfo.getPersonId());
            vo.setPersonName(PersonUtil.formatPersonNameWithlocale(locale, personInfo.getFirstName(), personInfo.getLastName(), null, null));
            personMap.put(personInfo.getPersonId(), vo);
        }
        switch (dataType) {
            case 0:
                setPersonFailurePassageAbnormalStatus(personIdList, personMap); // 任务相关 模式异常
                setPersonFailureFaceComparisonAbnormalStatus(personIdList, personMap); // 人脸底库
                setPersonFailureEntranceAbnormalStatus(personIdList, personMap); // iCC Keyblock权限
                // 0其他
                break;
            case 1:
                // 访问群组
                setPersonFailurePassageAbnormalStatus(personIdList, personMap); // 任务相关 模式异常
                break;
            case 2:
                // 人脸底库
                setPersonFailureFaceComparisonAbnormalStatus(personIdList, personMap);  // 人脸底库
                break;
            case 3:
                // 出入口
                setPersonFailureEntranceAbnormalStatus(personIdList, personMap); // iCC Keyblock权限
                break;
            default:
                break;
        }
        PersonFailureStatusListVo results = new PersonFailureStatusListVo();
        results.setResults(new ArrayList<>(personMap.values()));
        return results;
    }

    /**
     * Marks persons with entrance authorization failures. An empty id list skips the query.
     */
    private void setPersonFailureEntranceAbnormalStatus(List<String> personIdList, Map<String, PersonFailureStatusVo> personMap) {
        if(CollectionUtils.isEmpty(personIdList)) {
            return;
        }
        List<String> entranceAbnormalPersonIds = authorityPersonFailureDao.getFailureEntranceInfosPersons(personIdList);
        if (!CollectionUtils.isEmpty(entranceAbnormalPersonIds)) {
            entranceAbnormalPersonIds.forEach(p -> personMap.get(p).setHasEntranceFailure("1"));
        }
    }

    /**
     * Marks face comparison failures only for repositories whose source is DSS_PLATFORM, or that
     * are missing from the cache.
     */
    private void setPersonFailureFaceComparisonAbnormalStatus(List<String> personIdList, Map<String, PersonFailureStatusVo> personMap) {
        if(CollectionUtils.isEmpty(personIdList)) {
            return;
        }
        List<PersonFailureFaceComparison> faceComparisonAbnormals = authorityPersonFailureDao.getFailureFaceComparisonInfosPersons(personIdList);
        if (!CollectionUtils.isEmpty(faceComparisonAbnormals)) {
            for (PersonFailureFaceComparison faceComparison : faceComparisonAbnormals) {
                FaceRepositoryBean faceRepositoryBean = baseCache.hashGet(CacheName.FaceRepositories.getName(), faceComparison.getRepositoryId() + "", FaceRepositoryBean.class);
                if (faceRepositoryBean != null && FaceSourceEnum.DSS_PLATFORM.getIntCode() != faceRepositoryBean.getSource()) {
                    continue;
                }
                personMap.get(faceComparison.getPersonId()).setHasFaceComparisonFailure("1");
            }
        }
    }

    /**
     * Marks persons with passage task anomalies. An empty id list skips the query.
     */
    private void setPersonFailurePassageAbnormalStatus(List<String> personIdList, Map<String, PersonFailureStatusVo> personMap) {
        if(CollectionUtils.isEmpty(personIdList)) {
            return;
        }
        List<String> abnormalPersonIds = authorityTaskService.getFailureAccessInfosPersons(personIdList);
        if (!CollectionUtils.isEmpty(abnormalPersonIds)) {
            abnormalPersonIds.forEach(p -> personMap.get(p).setHasPassageFailure("1"));
        }
    }

    /**
     * Builds one passage info entry per task anomaly and groups the entries under their person in
     * personMap.
     */
    private void setPersonFailurePassageInfos(List<String> personIdList, Map<String, PersonFailureVo> personMap, Locale locale) {
        if(CollectionUtils.isEmpty(personIdList)) {
            return;
        }
        List<TaskAnomalyInfo> personTaskAnomalys = authorityTaskService.getPersonTaskAnomaly(personIdList);
        if(CollectionUtils.isEmpty(personTaskAnomalys)) {
            return;
        }
        personTaskAnomalys.forEach(taskAnomalyInfo -> {
            PersonFailurePassageInfoVo passageInfoVo = new PersonFailurePassageInfoVo();
            passageInfoVo.convertObjToVO(taskAnomalyInfo);
            String cardErrorCodes = taskAnomalyInfo.getCardErrorCodes();
            if(!StringUtil.isBlank(cardErrorCodes)) {
                // cardErrorCodes is a comma-separated list of "cardNo#errorCode" pairs. For
                // example, "A1#12, B2#34" gives two entries, and trim removes the space after the
                // comma. An entry without '#' throws ArrayIndexOutOfBoundsException.
                String[] cardErrorCodeString = cardErrorCodes.split(",");
                List<CardErrorInfo> cardErrorInfos = new ArrayList<>();
                for(String cardErrorCode : cardErrorCodeString) {
                    String[] cardNoAndError = cardErrorCode.trim().split("#");
                    CardErrorInfo cardErrorInfo = new CardErrorInfo();
                    cardErrorInfo.setCardNo(cardNoAndError[0]);
                    cardErrorInfo.setErrorCode(cardNoAndError[1]);
                    cardErrorInfos.add(cardErrorInfo);
                }
                // Written back to taskAnomalyInfo so that the tip lookup below reads the parsed
                // card errors.
                taskAnomalyInfo.setCardErrors(cardErrorInfos);
                passageInfoVo.setCardErrors(cardErrorInfos);
            }

            String tip = null;
            // Only one tip is produced. It comes from the first card error, or else from the first
            // non-blank code in this order: fingerprint, palm vein, face, combination, user,
            // advanced. A non-numeric code throws NumberFormatException.
            if(!CollectionUtils.isEmpty(taskAnomalyInfo.getCardErrors())) {
                int code = Integer.parseInt(taskAnomalyInfo.getCardErrors().get(0).getErrorCode());
                tip = passageTaskAnomalyService.getTipWithTipCode(code, locale);
            }
            else if(!StringUtil.isBlank(taskAnomalyInfo.getFingerprintErrorCode())) {
                int code = Integer.parseInt(taskAnomalyInfo.getFingerprintErrorCode());
                tip = passageTaskAnomalyService.getTipWithTipCode(code, locale);
            }
            else if(!StringUtil.isBlank(taskAnomalyInfo.getPalmVeinErrorCode())) {
                int code = Integer.parseInt(taskAnomalyInfo.getPalmVeinErrorCode());
                tip = passageTaskAnomalyService.getTipWithTipCode(code, locale);
            }
            else if(!StringUtil.isBlank(taskAnomalyInfo.getFaceErrorCode())) {
                int code = Integer.parseInt(taskAnomalyInfo.getFaceErrorCode());
                tip = passageTaskAnomalyService.getTipWithTipCode(code, locale);
            }
            else if(!StringUtil.isBlank(taskAnomalyInfo.getCombinationErrorCode())) {
                int code = Integer.parseInt(taskAnomalyInfo.getCombinationErrorCode());
                tip = passageTaskAnomalyService.getTipWithTipCode(code, locale);
            }
            else if(!StringUtil.isBlank(taskAnomalyInfo.getUserErrorCode())) {
                int code = Integer.parseInt(taskAnomalyInfo.getUserErrorCode());
                tip = passageTaskAnomalyService.getTipWithTipCode(code, locale);
            }
            else if(!StringUtil.isBlank(taskAnomalyInfo.getAdvancedErrorCode())) {
                int code = Integer.parseInt(taskAnomalyInfo.getAdvancedErrorCode());
                tip = passageTaskAnomalyService.getTipWithTipCode(code, locale);
            }
            passageInfoVo.setTips(tip);

            // The first anomaly for a person creates the entry, with the person name stored in
            // firstName and lastName left null. All info lists are initialized here so that this
            // setter and the others can append to them.
            PersonFailureVo personFailureVo = personMap.computeIfAbsent(taskAnomalyInfo.getPersonId(), personId -> {
                PersonFailureVo pv = new PersonFailureVo();
                pv.setPersonId(taskAnomalyInfo.getPersonId());
                pv.setLastName(null);
                pv.setFirstName(taskAnomalyInfo.getPersonName());
                pv.setAccessInfos(new ArrayList<>());
                pv.setPassageInfos(new ArrayList<>());
                pv.setFaceComparisonInfos(new ArrayList<>());
                pv.setEntranceInfos(new ArrayList<>());
                pv.setLiftInfos(new ArrayList<>());
                return pv;
            });

            personFailureVo.getPassageInfos().add(passageInfoVo);
        });

    }

    /**
     * 取出所有门禁禁授权失败 相关数据并加入personVoMap
     *
     * @param personIdList personVoMap中的key值
     * @param personMap    容器
     */
    @Deprecated
    private void setPersonFailureAccessInfos(List<String> personIdList, Map<String, PersonFailureVo> personMap) {
        // 取出所有门禁禁授权失败 相关数据并加入personVoMap
        List<AuthorityPersonFailureAccessInfo> personFailureAccessInfos =
                authorityTaskService.getPersonFailureAccessInfos(personIdList);
        if (!CollectionUtils.isEmpty(personFailureAccessInfos)) {

            for (AuthorityPersonFailureAccessInfo personFailureAccessInfo : personFailureAccessInfos) {
                // Access failures on lift controller devices are left out here. Lift failures are
                // built by setPersonFailureLiftInfos from a separate query.
                if (DeviceUtil.isLiftControllerDevice(personFailureAccessInfo.getDeviceCode())) {
                    continue;
                }
                PersonFailureAccessInfoVo accessInfoVo = new PersonFailureAccessInfoVo();
                accessInfoVo.setDeviceCode(personFailureAccessInfo.getDeviceCode());
                accessInfoVo.setDeviceName(personFailureAccessInfo.getDeviceName());
                accessInfoVo.setChannelId(personFailureAccessInfo.getChannelId());
                accessInfoVo.setChannelName(personFailureAccessInfo.getChannelName());
                accessInfoVo.setAction(String.valueOf(personFailureAccessInfo.getOperateType()));
                accessInfoVo.setUserErrorCode(personFailureAccessInfo.getUserErrorCode());
                accessInfoVo.setFingerprintErrorCode(personFailureAccessInfo.getFingerprintErrorCode());
                accessInfoVo.setPalmVeinErrorCode(personFailureAccessInfo.getPalmVeinErrorCode());
                accessInfoVo.setFaceErrorCode(personFailureAccessInfo.getFaceErrorCode());
                accessInfoVo.setCombinationPasswordErrorCode(personFailureAccessInfo.getCombinationPasswordErrorCode());
                accessInfoVo.setUnlockingPasswordErrorCode(personFailureAccessInfo.getUnlockingPasswordErrorCode());

                // 如果有门禁卡错误信息
                if (!StringUtils.isEmpty(personFailureAccessInfo.getCardErrors())) {
                    List<PersonFailureAccessInfoCardErrorVo> cardErrors = new ArrayList<>();
                    // 装配门禁卡错误信息
                    String[] cardNoErrorCodes = personFailureAccessInfo.getCardErrors().split(",");
                    for (String cardNoErrorCodeStr : cardNoErrorCodes) {
                        String[] cardNoErrorCode = cardNoErrorCodeStr.split("#");
                        PersonFailureAccessInfoCardErrorVo cardErrorVo = new PersonFailureAccessInfoCardErrorVo();
                        cardErrorVo.setCardNo(cardNoErrorCode[0]);
                        cardErrorVo.setErrorCode(cardNoErrorCode[1]);
                        cardErrors.add(cardErrorVo);
                    }
                    accessInfoVo.setCardErrors(cardErrors);
                }

                // The VO is created once per person, taking its name from the first record seen.
                // All five lists start empty, so every category can append without a null check.
                PersonFailureVo personFailureVo = personMap.computeIfAbsent(personFailureAccessInfo.getPersonId(),
                        key -> {
                            PersonFailureVo pv = new PersonFailureVo();
                            pv.setPersonId(personFailureAccessInfo.getPersonId());
                            pv.setLastName(personFailureAccessInfo.getLastName());
                            pv.setFirstName(personFailureAccessInfo.getFirstName());
                            pv.setAccessInfos(new ArrayList<>());
                            pv.setPassageInfos(new ArrayList<>());
                            pv.setFaceComparisonInfos(new ArrayList<>());
                            pv.setEntranceInfos(new ArrayList<>());
                            pv.setLiftInfos(new ArrayList<>());
                            return pv;
                        });
                // A person with several failing devices gets one access entry for each record.
                personFailureVo.getAccessInfos().add(accessInfoVo);
            }
        }
    }

    /**
     * 取出所有梯控授权失败 相关数据并加入personVoMap
     *
     * @param personIdList personVoMap中的key值
     * @param personMap    容器
     */
    private void setPersonFailureLiftInfos(List<String> personIdList, Map<String, PersonFailureVo> personMap) {
        // Unlike the access path, no device type is filtered out here.
        List<AuthorityPersonFailureLiftInfo> personFailureLiftInfos = authorityTaskService.getPersonFailureLiftInfos(personIdList);
        if (!CollectionUtils.isEmpty(personFailureLiftInfos)) {

            for (AuthorityPersonFailureLiftInfo personFailureLiftInfo : personFailureLiftInfos) {
                PersonFailureLiftInfoVo liftInfoVo = new PersonFailureLiftInfoVo();
                liftInfoVo.setDeviceCode(personFailureLiftInfo.getDeviceCode());
                liftInfoVo.setDeviceName(personFailureLiftInfo.getDeviceName());
                liftInfoVo.setChannelId(personFailureLiftInfo.getChannelId());
                liftInfoVo.setChannelName(personFailureLiftInfo.getChannelName());
                liftInfoVo.setAction(String.valueOf(personFailureLiftInfo.getOperateType()));
                liftInfoVo.setUserErrorCode(personFailureLiftInfo.getUserErrorCode());

                // 如果有门禁卡错误信息
                if (!StringUtils.isEmpty(personFailureLiftInfo.getCardErrors())) {
                    List<PersonFailureAccessInfoCardErrorVo> cardErrors = new ArrayList<>();
                    // 装配门禁卡错误信息
                    String[] cardNoErrorCodes = personFailureLiftInfo.getCardErrors().split(",");
                    for (String cardNoErrorCodeStr : cardNoErrorCodes) {
                        String[] cardNoErrorCode = cardNoErrorCodeStr.split("#");
                        PersonFailureAccessInfoCardErrorVo cardErrorVo = new PersonFailureAccessInfoCardErrorVo();
                        cardErrorVo.setCardNo(cardNoErrorCode[0]);
                        cardErrorVo.setErrorCode(cardNoErrorCode[1]);
                        cardErrors.add(cardErrorVo);
                    }
                    liftInfoVo.setCardErrors(cardErrors);
                }

                // This shares the person VO with the other categories, so lift entries sit next to
                // any access or face entries for the same person.
                PersonFailureVo personFailureVo = personMap.computeIfAbsent(personFailureLiftInfo.getPersonId(), key -> {
                    PersonFailureVo pv = new PersonFailureVo();
                    pv.setPersonId(String.valueOf(personFailureLiftInfo.getPersonId()));
                    pv.setLastName(personFailureLiftInfo.getLastName());
                    pv.setFirstName(personFailureLiftInfo.getFirstName());
                    pv.setAccessInfos(new ArrayList<>());
                    pv.setPassageInfos(new ArrayList<>());
                    pv.setFaceComparisonInfos(new ArrayList<>());
                    pv.setEntranceInfos(new ArrayList<>());
                    pv.setLiftInfos(new ArrayList<>());
                    return pv;
                });
                personFailureVo.getLiftInfos().add(liftInfoVo);
            }
        }
    }


    /**
     * 取出所有人脸对比组授权失败的 相关数据并加入personVoMap
     *
     * @param personIdList personVoMap中的key值
     * @param personMap    容器
     */
    private void setPersonFailureFaceComparisonInfos(List<String> personIdList, Map<String, PersonFailureVo> personMap) {
        List<AuthorityPersonFailureFaceComparisonInfo> personFailureFaceComparisonInfos =
                authorityPersonFailureDao.getPersonFailureFaceComparisonInfos(personIdList);
        // This first pass fills in device code, device name and channel name on the DAO records
        // before any VO is built. The second pass copies those fields, so this pass must run
        // first.
        for (AuthorityPersonFailureFaceComparisonInfo faceComparisonInfo : personFailureFaceComparisonInfos) {
            if (StringUtil.isNotEmpty(faceComparisonInfo.getChannelId())) {
                String[] parts = faceComparisonInfo.getChannelId().split("\\$");
                // A channel ID without a '$' has only one segment, so the record keeps the device
                // and channel fields the DAO returned.
                if (parts.length > 1) {
                    // 通道编号以$分隔：第1段为设备编码，第3、4段为单元序号和通道序号
                    String deviceCode = NumberUtils.isDigits(parts[0]) ? parts[0] : TrueFalse.FALSE.getStrCode();
                    faceComparisonInfo.setDeviceCode(deviceCode);
                    String deviceName = deviceCacheService.getDeviceProperty(deviceCode, DevicePropertyEnum.DEVICE_NAME);
                    // Cached or mapped names only replace the DAO's values when they are
                    // non-empty. An empty lookup leaves the original name in place.
                    if(StringUtil.isNotEmpty(deviceName)) {
                        faceComparisonInfo.setDeviceName(deviceName);
                    }
                    // The second segment is never read. A missing or non-digit third or fourth
                    // segment gives 0. For example, "1000001$1$0$3" gives device "1000001", unit 0
                    // and channel 3, while "1000001$1" gives unit 0 and channel 0.
                    int unitSeq = parts.length > 2 && NumberUtils.isDigits(parts[2]) ? Integer.parseInt(parts[2]) : 0;
                    int channelSeq = parts.length > 3 && NumberUtils.isDigits(parts[3]) ? Integer.parseInt(parts[3]) : 0;
                    String channelName = channelPropertyMapper.getEncodeChannelName(deviceCode, unitSeq, channelSeq);
                    if(!StringUtil.isEmpty(channelName)) {
                        faceComparisonInfo.setChannelName(channelName);
                    }
                }
            }
        }

        if (!CollectionUtils.isEmpty(personFailureFaceComparisonInfos)) {
            for (AuthorityPersonFailureFaceComparisonInfo faceComparisonInfo : personFailureFaceComparisonInfos) {
                // The group ID is turned into a string here because it is also the cache hash
                // field. A null ID becomes the text "null".
                String faceComparisonGroupId = faceComparisonInfo.getFaceComparisonGroupId() + "";
                // Looks up the face repository in the cached FaceRepositories hash, using the
                // group ID as the field.
                FaceRepositoryBean faceRepositoryBean = baseCache.hashGet(CacheName.FaceRepositories.getName(),
                        faceComparisonGroupId, FaceRepositoryBean.class);
                // Groups found in the cache are kept only when their source is DSS_PLATFORM. A
                // group that is missing from the cache is still reported, with an empty group
                // name.
                if (faceRepositoryBean != null && FaceSourceEnum.DSS_PLATFORM.getIntCode() != faceRepositoryBean.getSource()) {
                    continue;
                }

                PersonFailureFaceComparisonInfoVo faceComparisonInfoVo = new PersonFailureFaceComparisonInfoVo();
                faceComparisonInfoVo.setDeviceCode(faceComparisonInfo.getDeviceCode());
                // Empty device, channel and channel-name values are sent as "" rather than null.
                faceComparisonInfoVo.setDeviceName(StringUtil.isEmpty(faceComparisonInfo.getDeviceName()) ? "" : faceComparisonInfo.getDeviceName());
                faceComparisonInfoVo.setErrorCode(faceComparisonInfo.getErrorCode());
                faceComparisonInfoVo.setChannelId(StringUtil.isEmpty(faceComparisonInfo.getChannelId()) ? "" : faceComparisonInfo.getChannelId());
                faceComparisonInfoVo.setChannelName(StringUtil.isEmpty(faceComparisonInfo.getChannelName()) ? "" : faceComparisonInfo.getChannelName());
                faceComparisonInfoVo.setFaceComparisonGroupId(faceComparisonGroupId);
                faceComparisonInfoVo.setFaceComparisonGroupName(faceRepositoryBean == null ? "" : faceRepositoryBean.getName());

                // This reuses or creates the person's VO, the same way the access and lift paths
                // do.
                PersonFailureVo personFailureVo = personMap.computeIfAbsent(faceComparisonInfo.getPersonId(), key -> {
                    PersonFailureVo pv = new PersonFailureVo();
                    pv.setPersonId(faceComparisonInfo.getPersonId());
                    pv.setLastName(faceComparisonInfo.getLastName());
                    pv.setFirstName(faceComparisonInfo.getFirstName());
                    pv.setAccessInfos(new ArrayList<>());
                    pv.setPassageInfos(new ArrayList<>());
                    pv.setFaceComparisonInfos(new ArrayList<>());
                    pv.setEntranceInfos(new ArrayList<>());
                    pv.setLiftInfos(new ArrayList<>());
                    return pv;
                });
                personFailureVo.getFaceComparisonInfos().add(faceComparisonInfoVo);
            }
        }
    }

    /**
     * 取出所有车辆门禁失败的 相关数据并加入personVoMap
     *
     * @param personIdList personVoMap中的key值
     * @param personMap    容器
     */
    private void setPersonFailureEntranceInfos(List<String> personIdList, Map<String, PersonFailureVo> personMap) {
        List<AuthorityPersonFailureEntranceInfo> personFailureEntranceInfos =
                authorityPersonFailureDao.getPersonFailureEntranceInfos(personIdList);
        if (!CollectionUtils.isEmpty(personFailureEntranceInfos)) {

            for (AuthorityPersonFailureEntranceInfo entranceInfo : personFailureEntranceInfos) {
                PersonFailureEntranceInfoVehicleErrorVo vehicleError = new PersonFailureEntranceInfoVehicleErrorVo();
                // Plates are stored in upper case, and a blank or null plate becomes "".
                vehicleError.setPlateNo(StringUtils.isNotBlank(entranceInfo.getPlateNo()) ?
                        entranceInfo.getPlateNo().toUpperCase() : "");
                vehicleError.setErrorCode(entranceInfo.getErrorCode());

                // This VO is built with only the access, face and entrance lists set.
                PersonFailureVo pv = personMap.get(entranceInfo.getPersonId());
                if (pv == null) {
                    pv = new PersonFailureVo();
                    pv.setPersonId(entranceInfo.getPersonId());
                    pv.setLastName(entranceInfo.getLastName());
                    pv.setFirstName(entranceInfo.getFirstName());
                    pv.setAccessInfos(new ArrayList<>());
                    pv.setFaceComparisonInfos(new ArrayList<>());
                    pv.setEntranceInfos(new ArrayList<>());
                    personMap.put(entranceInfo.getPersonId(), pv);
                }

                List<PersonFailureEntranceInfoVo> entranceInfoVoList = pv.getEntranceInfos();
                // This check makes sure a list exists before adding to it, if the person's VO has
                // no entrance list.
                if (entranceInfoVoList == null) {
                    entranceInfoVoList = new ArrayList<>();
                    pv.setEntranceInfos(entranceInfoVoList);
                }

                // Each record becomes its own entrance entry holding exactly one vehicle error.
                // Records for the same device are not merged.
                List<PersonFailureEntranceInfoVehicleErrorVo> vehicleErrors = new ArrayList<>();
                vehicleErrors.add(vehicleError);
                PersonFailureEntranceInfoVo entranceInfoVo = new PersonFailureEntranceInfoVo();
                entranceInfoVo.setDeviceCode(entranceInfo.getDeviceCode());
                entranceInfoVo.setDeviceName(entranceInfo.getDeviceName());
                entranceInfoVo.setVehicleErrors(vehicleErrors);
                entranceInfoVoList.add(entranceInfoVo);
                pv.setEntranceInfos(entranceInfoVoList);
            }
        }
    }

    /**
     * Queues a reissue of failed authorisations and returns at once; the work runs on a
     * single-thread pool. A non-empty personIdList takes precedence, and ruleId and dataType are
     * used only in the other mode. In that other mode, a blank ruleId reissues every person with
     * failed access records.
     */
    public void reissueFailurePersons(List<String> personIdList, String ruleId, int dataType) {
        // The request context is captured on the calling thread, since the pool thread does not
        // carry it. It is installed inside the task before any service call.
        RequestContext re = RequestContextHolder.getRequestContext();
        ThreadPoolUtils.CREATE_REISSUE_FAILURE_PERSON_TASK_SINGLE_POOL.execute(() -> {
            RequestContextHolder.setRequestContext(re);
            // One task id is shared by every batch and branch of this run, so all created tasks
            // group under it.
            String taskId = String.valueOf(System.nanoTime());
            if (!CollectionUtils.isEmpty(personIdList)) {
                logger.info(" start reissue persons anomalies with personIds");
                // Ids are processed in slices of 1000, so each DAO and client call gets at most
                // 1000 ids.
                List<List<String>> personIdListArrays = ListUtils.splitList(personIdList, 1000);
                for (List<String> batchPersonIdList : personIdListArrays) {
                    // 0 reissues access, face and vehicle failures. 1 reissues access only, 2 face
                    // only, and 3 vehicles only. Any other value does nothing.
                    switch (dataType) {
                        case 0:
                            List<String> filterAccessPersonIdList = authorityTaskService.getFailureAccessInfosPersons(batchPersonIdList);
                            if (!CollectionUtils.isEmpty(filterAccessPersonIdList)) {
                                List<Person> dbPersonList = personService.findPersonByIds(filterAccessPersonIdList, 1);

                                List<AuthorityPerson> dbAuthorityPersonList = new ArrayList<>();
                                dbPersonList.forEach(person -> {
                                    // Stays null for a person without cards; otherwise the card
                                    // numbers are joined with commas and no trailing comma, e.g.
                                    // three cards A, B, C give "A,B,C".
                                    String cardNos = null;
                                    if (!CollectionUtils.isEmpty(person.getCards())) {
                                        StringBuilder sb = new StringBuilder();
                                        int i = 0;
                                        for (Card card : person.getCards()) {
                                            ++i;
                                            sb.append(card.getCardNo());
                                            if (i < person.getCards().size()) {
                                                sb.append(",");
                                            }
                                        }
                                        cardNos = sb.toString();
                                    }

                                    // Each biometric flag is either the TRUE code or null, never a
                                    // false code.
                                    String hasFingerprint = null;
                                    if (!CollectionUtils.isEmpty(person.getFingerprints())) {
                                        hasFingerprint = TrueFalse.TRUE.getStrCode();
                                    }
                                    String hasFace = null;
                                    if (!CollectionUtils.isEmpty(person.getFacePictures())) {
                                        hasFace = TrueFalse.TRUE.getStrCode();
                                    }
                                    String hasPalmvein = null;
                                    if (!CollectionUtils.isEmpty(person.getPalmVeins())) {
                                        hasPalmvein = TrueFalse.TRUE.getStrCode();
                                    }

                                    AuthorityPerson dbAuthorityPerson = new AuthorityPerson(person.getPersonId(),
                                            person.getPersonPassageRuleRelations(),
                                            person.getPersonDoorRights(),
                                            cardNos,
                                            hasFingerprint,
                                            hasFace,
                                            hasPalmvein);

                                    dbAuthorityPersonList.add(dbAuthorityPerson);
                                });
                                // The first person's org code decides which log line is written.
                                // The task call is the same in both branches.
                                if (!CollectionUtils.isEmpty(dbPersonList)) {
                                    Person person = dbPersonList.get(0);
                                    if (StringUtil.isBlank(person.getOrgCode())) {
                                        logger.info("reissue visitors,create authority task,taskId:" + taskId);
                                        authorityTaskBuilder.createUpdatePersonTasksForReissue(dbAuthorityPersonList, taskId, null, null, 1,
                                                SourceTypeEnum.RESEND_BY_PERSONNEL_ABNORMALITY.getCode());
                                    } else {
                                        logger.info("reissue persons,create authority task,taskId:" + taskId);
                                        authorityTaskBuilder.createUpdatePersonTasksForReissue(dbAuthorityPersonList, taskId, null, null, 1,
                                                SourceTypeEnum.RESEND_BY_PERSONNEL_ABNORMALITY.getCode());
                                    }
                                }
                            }

                            List<PersonFailureFaceComparison> filterFaceCompasionPersonIdList = authorityPersonFailureDao
                                    .getFailureFaceComparisonInfosPersons(batchPersonIdList);
                            List<String> reissuePersonIdList = new ArrayList<>();
                            if (!CollectionUtils.isEmpty(filterFaceCompasionPersonIdList)) {
                                for (PersonFailureFaceComparison faceComparison : filterFaceCompasionPersonIdList) {
                                    // A repository missing from the cache leaves the person in the
                                    // list. Only a cached repository whose source is not the DSS
                                    // platform is skipped.
                                    FaceRepositoryBean faceRepositoryBean = baseCache.hashGet(CacheName.FaceRepositories.getName(), "" + faceComparison.getRepositoryId(), FaceRepositoryBean.class);
                                    if (faceRepositoryBean != null && FaceSourceEnum.DSS_PLATFORM.getIntCode() != faceRepositoryBean.getSource()) {
                                        continue;
                                    }
                                    reissuePersonIdList.add(faceComparison.getPersonId());
                                }
                            }
                            if (!CollectionUtils.isEmpty(reissuePersonIdList)) {
                                brmsClient.reissueFaceAuthorize(reissuePersonIdList);
                            }

                            // Persons with failed entrance records have their vehicles reissued
                            // through the parking client.
                            List<String> filterEntrancePersonIdList = authorityPersonFailureDao.getFailureEntranceInfosPersons(batchPersonIdList);
                            if (!CollectionUtils.isEmpty(filterEntrancePersonIdList)) {
                                ipmsClient.reissueVehicles(filterEntrancePersonIdList);
                            }
                            break;
                        case 1:
                            List<String> filterAccessPersonIdList1 = authorityTaskService.getFailureAccessInfosPersons(batchPersonIdList);
                            if (!CollectionUtils.isEmpty(filterAccessPersonIdList1)) {
                                List<AuthorityPerson> dbPersonList = personService.findAuthorityPersonsByIds(filterAccessPersonIdList1);

                                logger.info("reissue persons,create authority task,taskId:" + taskId);
                                authorityTaskBuilder.createUpdatePersonTasksForReissue(dbPersonList, taskId, null, null, 1,
                                        SourceTypeEnum.RESEND_BY_PERSONNEL_ABNORMALITY.getCode());
                            }
                            break;
                        case 2:
                            List<PersonFailureFaceComparison> filterFaceCompasionPersonIdList1 = authorityPersonFailureDao
                                    .getFailureFaceComparisonInfosPersons(batchPersonIdList);
                            List<String> reissuePersonIdList1 = new ArrayList<>();
                            if (!CollectionUtils.isEmpty(filterFaceCompasionPersonIdList1)) {
                                for (PersonFailureFaceComparison faceComparison : filterFaceCompasionPersonIdList1) {
                                    FaceRepositoryBean faceRepositoryBean = baseCache.hashGet(CacheName.FaceRepositories.getName(), "" + faceComparison.getRepositoryId(), FaceRepositoryBean.class);
                                    if (faceRepositoryBean != null && FaceSourceEnum.DSS_PLATFORM.getIntCode() != faceRepositoryBean.getSource()) {
                                        continue;
                                    }
                                    reissuePersonIdList1.add(faceComparison.getPersonId());
                                }
                            }
                            if (!CollectionUtils.isEmpty(reissuePersonIdList1)) {
                                brmsClient.reissueFaceAuthorize(reissuePersonIdList1);
                            }
                            break;
                        case 3:
                            List<String> filterEntrancePersonIdList1 = authorityPersonFailureDao.getFailureEntranceInfosPersons(batchPersonIdList);
                            if (!CollectionUtils.isEmpty(filterEntrancePersonIdList1)) {
                                ipmsClient.reissueVehicles(filterEntrancePersonIdList1);
                            }
                            break;
                        default:
                            break;
                    }
                }

            } else {
                // Without explicit ids, the failed persons are found from the passage rule, or
                // across all persons when ruleId is blank.
                List<String> failedPersonIds = new ArrayList<>();
                List<String> controlPointIds = null;
                String preciseRuleId = null;
                String pointType = null;
                if (!StringUtil.isBlank(ruleId)) {
                    logger.info(" start reissue persons anomalies with ruleId:" + ruleId);
                    // Control points and point type narrow the created task to this rule. Both
                    // stay null on the all-persons path.
                    controlPointIds = passageRuleService.getDevicePointIdsWithRuleId(ruleId);
                    List<String> relatedDeviceCodeList = passageRuleService.getDeviceCodesWithRuleId(ruleId);
                    // A rule with no related devices leaves failedPersonIds empty, which leads to
                    // the cache cleanup below.
                    if (CollectionUtils.isNotEmpty(relatedDeviceCodeList)) {
                        failedPersonIds = authorityTaskDao.getFailedPersonIdsWithRuleId(relatedDeviceCodeList, ruleId);
                    }

                    String remark = "ac.passage.rule.reissue";
                    preciseRuleId = ruleId;

                    Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
                    // pointType stays null when the cache is absent or does not hold this rule.
                    if (ruleInfoCache != null) {
                        if (ruleInfoCache.get(ruleId) != null) {
                            PassageRuleInfo ruleInfo = (PassageRuleInfo) ruleInfoCache.get(ruleId);
                            pointType = String.valueOf(ruleInfo.getPointType());
                        }
                    }
                } else {
                    logger.info(" start reissue all person anomalies");
                    // Passing null asks for failed access persons without an id filter.
                    failedPersonIds = authorityTaskService.getFailureAccessInfosPersons(null);
                    String remark = "ac.passage.all.reissue";
                }

                if (!CollectionUtils.isEmpty(failedPersonIds)) {
                    // Synchronized because several pool threads append their batch results
                    // concurrently.
                    List<AuthorityPerson> totalPersons = Collections.synchronizedList(new ArrayList<>());
                    try {
                        // Person lookups run in parallel in slices of 2000. The latch count equals
                        // the number of slices, e.g. 4500 ids give 3 slices and a count of 3.
                        List<List<String>> personIdListArrays = ListUtils.splitList(failedPersonIds, 2000);
                        CountDownLatch countDownLatch = new CountDownLatch(personIdListArrays.size());
                        for (List<String> batchPersonIdList : personIdListArrays) {
                            ThreadPoolUtils.HANDLE_PASSAGE_RULE_QUERY_LINK_POOL.execute(() -> {
                                    try {
                                        List<AuthorityPerson> dbPersonList = personService.findAuthorityPersonsByIds(batchPersonIdList);
                                        if (!CollectionUtils.isEmpty(dbPersonList)) {
                                            totalPersons.addAll(dbPersonList);
                                        }
                                    } catch (Exception e) {
                                        logger.error(e);
                                    } finally {
                                        // Counting down in finally ensures await returns even when
                                        // a slice throws.
                                        countDownLatch.countDown();
                                    }
                            });
                        }

                        countDownLatch.await();

                    } catch (Exception e) {
                        logger.error("person reissuing failed", e);
                    }
                    logger.info("reissuing person count:" + totalPersons.size());
                    logger.info("reissue persons,create authority task,taskId: " + taskId);
                    // Runs even when totalPersons is empty after every lookup failed.
                    authorityTaskBuilder.createUpdatePersonTasksForReissue(totalPersons, taskId, controlPointIds, pointType, 1,
                            SourceTypeEnum.RESEND_BY_PERSONNEL_ABNORMALITY.getCode());
                } else {
                    // With nothing to reissue, the pending reissue task entry is removed from its
                    // cache. The entry key is the cache's own name.
                    Cache reissueTaskCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_REISSUE_TASK_CACHE);
                    if (reissueTaskCache != null) {
                        reissueTaskCache.remove(CacheName.PASSAGE_REISSUE_TASK_CACHE.getName());
                        logger.info("reissue failure person,no person need to issue,delete task cache");
                    }

                }
            }
            // Clears the context from the pooled thread so it does not leak into the next queued
            // task.
            RequestContextHolder.destoryContext();
        });

    }


    /**
     * Adds vehicles when the request carries vehicles or the stored person has no cars. Otherwise,
     * when the request has none and the stored person has cars, it unbinds that person's vehicles
     * and returns null.
     */
    private RepeatOrExistCardsCarsVo processCarChange(Person dbPerson, PersonXo personXo) {
        RepeatOrExistCardsCarsVo repeatOrExistCarsVo = null;
        if ((personXo.getEntranceInfo() != null && !CollectionUtils.isEmpty(personXo.getEntranceInfo().getVehicles())) ||
                !CollectionUtils.isNotEmpty(dbPerson.getCars())) {
            repeatOrExistCarsVo = ipmsClient.addVehiclesByPerson(personXo);
        } else {
            ipmsClient.unbindVehicles(personXo.getBaseInfo().getPersonId());
        }
        return repeatOrExistCarsVo;
    }

    /**
     * Imports extracted persons into the platform in batches and returns "successPersonList"
     * (saved Person objects) and "failExtractPersonList" (ExtractPerson entries with a fail
     * reason). A batch that fails to save does not undo batches already committed.
     */
    @Override
    public Map<String,Object> saveExtractPerson(List<ExtractPerson> extractPersons,String personOrgCode,List<String> personOrgCodes, Locale locale,Long userId) {
        List<Person> successExtractPersonList = new ArrayList<>();
        List<ExtractPerson> failExtractPersonList = new ArrayList<>();
        
    	List<Long> roleIds = userService.getRoleIdByUserId(userId);
 	    List<String> functions = resourceRoleService.getMenuFunctionByRoleIds(roleIds);
     	
        // 单次导入人员大小不能超过可用授权人员数量
        AvailablePersonBo availablePersonCount = brmsClient.getPersonAvailableCount(extractPersons.size());
        // Only the first availableCount persons, in input order, are imported. The rest fail with
        // the limit message. For example, 120 persons with 100 available import the first 100 and
        // fail the last 20.
        if ( availablePersonCount.getAvailableCount()  < extractPersons.size()) {
            failExtractPersonList = extractPersons.subList( availablePersonCount.getAvailableCount(), extractPersons.size());
            String failReason =  MessageFormat.format(i18nUtil.getMessage("ac.person.import.exceed.limit", locale), brmsClient.getPersonMaxCount());
            for (ExtractPerson extractPerson : failExtractPersonList) {
            	extractPerson.setImportToPlatformFailReason(failReason);
            }
            extractPersons = extractPersons.subList(0, availablePersonCount.getAvailableCount());
        }

        boolean needDealAuthority = false;
        // Device authority is pushed only if at least one rule bound to these org codes has a
        // point. The loop stops at the first such rule.
        List<PassageRuleResourceInfo> resourceInfos = passageRuleService.getRuleInfoWithResourceCodes("3",personOrgCodes);
        if (!CollectionUtils.isEmpty(resourceInfos)) {
        	Iterator<PassageRuleResourceInfo> it = resourceInfos.iterator();
        	while(it.hasNext()) {
        		PassageRuleResourceInfo resourceInfo = it.next();
        		List<String> pointIds = passageRuleService.getPointIdsWithRuleId(resourceInfo.getRuleId());
        		if (!CollectionUtils.isEmpty(pointIds)) {
        			needDealAuthority=true;
        			break;
        		}
        	}
        }
        
        // remaining count of persons allowed to log in to devices
        int adminCount = personDao.getAdminPersonCount();
		// This is the login-device quota left across the platform. When it is zero or negative, no
		// imported person gets device login.
		int adminCountRest = Constants.PERSON_ENABLE_LOGINDEVICE_LIMIT - adminCount;

        // Each batch of up to 5000 persons is saved and committed on its own, so a failure marks
        // only that batch as failed.
        List<List<ExtractPerson>> splitExtractPersonList = ListUtils.splitList(extractPersons, 5000);
        for (List<ExtractPerson> list : splitExtractPersonList) {
        	List<Person> personList = new ArrayList<>();
    		List<Card> cardList = new ArrayList<Card>();
    		List<Fingerprint> fingerprintList = new ArrayList<Fingerprint>();
    		List<FacePicture> facePictureList = new ArrayList<FacePicture>();
    		List<PalmVein> palmVeinList = new ArrayList<PalmVein>();
	    	for (ExtractPerson extractPerson : list) {
	            Person person = new Person();
	            String personId = extractPerson.getPersonId();
	            person.setPersonId(personId);
	            if ( StringUtil.isBlank( extractPerson.getPersonName())) {
	                person.setFirstName(personId);
	            }else {
	                person.setFirstName(extractPerson.getPersonName());
	            }

	            person.setLastName("");
	            person.setZhName(extractPerson.getPersonName());
	            person.setEnName(extractPerson.getPersonName());
				person.setAccessType( null == extractPerson.getPersonType() ? 0 : extractPerson.getPersonType());
	            person.setGender(0);

	            //set personOrgCode
	            person.setOrgCode(personOrgCode);
	            // When no org code list is given, the single personOrgCode is used. After the
	            // first person the list is no longer empty, so this assignment runs once per call.
	            if (CollectionUtils.isEmpty(personOrgCodes)) {
	            	personOrgCodes = Collections.singletonList(personOrgCode);
	            }
	            person.setOrgCodes(PersonOrgUtil.mergerOrgWithColon(personOrgCodes));

				// Login permission goes to persons with authority 1, in input order, until the
				// remaining quota is used up. Later ones get 0 even if they asked for it.
				if ( extractPerson.getAuthority() == 1  && adminCountRest > 0 ) {
					person.setAllowLoginDevice( extractPerson.getAuthority() );
					adminCountRest -- ;
				}else{
					person.setAllowLoginDevice(0);
				}

	            person.setIdType(6);
	            person.setNationalityId("9999");
	            person.setGuestUseTimes(200);
	            person.setHouseholder(0);
	            person.setParkingSpaceNum(0);

	            person.setSource(PersonSourceEnum.PLAT_FORM.getIntCode());

	            // The validity runs from today 00:00:00 to the same date ten years on at 23:59:59.
	            // Milliseconds are not cleared, so both times keep the current millisecond.
	            Date now = new Date();
	            Calendar calendar = Calendar.getInstance();
				calendar.setTime(now);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				person.setStartTime(calendar.getTime());
				person.setStartTimeUTC(calendar.getTime().getTime());
				calendar.add(Calendar.YEAR, 10);
				calendar.set(Calendar.HOUR_OF_DAY, 23);
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);
				person.setEndTime(calendar.getTime());
				person.setEndTimeUTC(calendar.getTime().getTime());


	            // 导入卡片
	            List<ExtractPersonCard> extractPersonCards = extractPerson.getCards();
                // The card permission check comes before any card is built. cardList therefore
                // never holds cards of a person who is skipped here.
                if ( !CollectionUtils.isEmpty(extractPersonCards) ) {
                  // 导入卡片时，需要检验是否具有凭证维护权限
 	                if ( !functions.contains(BuzFunAuthEnum.PERSON_CREDENTIAL_MAINTENANCE.getFunctionPointCode())) {
 	                	// 无权限时，需要跳过该人员，并设置失败原因
 	                	extractPerson.setImportToPlatformFailReason(i18nUtil.getMessage("ac.person.credential.maintenance.error", locale));
 	                	failExtractPersonList.add(extractPerson);
 	                	// A skipped person is not added to personList, so none of that person's
 	                	// data is saved. They are reported only in the fail list.
 	                	continue;
 	                }
 	                
 	                List<Card> cards = new ArrayList<>();
		            // The first card with a non-empty number becomes the main card. Empty numbers
		            // are skipped and do not take the main flag.
		            boolean mainFlag = true;
		            for (ExtractPersonCard extractPersonCard : extractPersonCards) {
	                    if ( StringUtil.isEmpty( extractPersonCard.getCardNumber() )) {
	                        continue;
	                    }
	                    Card card = new Card();
	                    card.setPersonId(personId);
	                    card.setCardNo(extractPersonCard.getCardNumber());
	                    if (mainFlag){
		                    mainFlag = false;
                            card.setMainFlag(1);
                        }else{
	                        card.setMainFlag(0);
                        }
                        card.setDuressFlag( Constants.DURESS_CARD_TYPE.equals( extractPersonCard.getCardType()) ? 1 : 0 );

	                    cards.add(card);
	                    cardList.add(card);
	                }
		            person.setCards(cards);
	                person.setCardNum(cards.size());
	            }

	            // 导入指纹
	            List<Fingerprint> personFingerPts = new ArrayList<>();
	            // Credential permission is checked for fingerprints only when at least one
	            // fingerprint is present. Face pictures and palm veins are not checked.
	            if ( !functions.contains(BuzFunAuthEnum.PERSON_CREDENTIAL_MAINTENANCE.getFunctionPointCode())
	            		&& (!StringUtil.isEmpty(extractPerson.getFingerPt1()) 
	            		|| !StringUtil.isEmpty(extractPerson.getFingerPt2()) 
	            		|| !StringUtil.isEmpty(extractPerson.getFingerPt3()))) {
                	// 无权限时，需要跳过该人员，并设置失败原因
                	extractPerson.setImportToPlatformFailReason(i18nUtil.getMessage("ac.person.credential.maintenance.error", locale));
                	failExtractPersonList.add(extractPerson);
                	continue;
                }
	            // 胁迫指纹序号
	            Integer duressFingerPtIndex = extractPerson.getDuressFingerPtIndex();
	            if (!StringUtil.isEmpty(extractPerson.getFingerPt1())) {
	                Fingerprint personFpt1 = new Fingerprint();
	                personFpt1.setPersonId(personId);
	                // With no name given, the fingerprint is named after its slot number.
	                personFpt1.setName(StringUtil.isEmpty(extractPerson.getFingerPt1Name()) ? "1" : extractPerson.getFingerPt1Name());
	                personFpt1.setFingerprint(extractPerson.getFingerPt1());
	                // Every imported fingerprint is flagged as main, not only the first.
	                personFpt1.setMainFlag(1);
	                personFpt1.setDuressFlag(duressFingerPtIndex != null && duressFingerPtIndex == 1 ? 1 : 0);
	                personFingerPts.add(personFpt1);
	                fingerprintList.add(personFpt1);
	            }
	            if (!StringUtil.isEmpty(extractPerson.getFingerPt2())) {
	                Fingerprint personFpt2 = new Fingerprint();
	                personFpt2.setPersonId(personId);
	                personFpt2.setName(StringUtil.isEmpty(extractPerson.getFingerPt2Name()) ? "2" : extractPerson.getFingerPt2Name());
	                personFpt2.setFingerprint(extractPerson.getFingerPt2());
	                personFpt2.setMainFlag(1);
	                personFpt2.setDuressFlag(duressFingerPtIndex != null && duressFingerPtIndex == 2 ? 1 : 0);
	                personFingerPts.add(personFpt2);
	                fingerprintList.add(personFpt2);
	            }
	            if (!StringUtil.isEmpty(extractPerson.getFingerPt3())) {
	                Fingerprint personFpt3 = new Fingerprint();
	                personFpt3.setPersonId(personId);
	                personFpt3.setName(StringUtil.isEmpty(extractPerson.getFingerPt3Name()) ? "3" : extractPerson.getFingerPt3Name());
	                personFpt3.setFingerprint(extractPerson.getFingerPt3());
	                personFpt3.setMainFlag(1);
	                personFpt3.setDuressFlag(duressFingerPtIndex != null && duressFingerPtIndex == 3 ? 1 : 0);
	                personFingerPts.add(personFpt3);
	                fingerprintList.add(personFpt3);
	            }
	            person.setFingerprints(personFingerPts);
	            person.setFingerprintNum(personFingerPts.size());

	            List<FacePicture> personFacePictures = new ArrayList<>();
	            if (!StringUtils.isEmpty(extractPerson.getFacePicture1())) {
	                // Only the last path segment of the source is kept, so the picture is stored
	                // under headPic with its original file name.
	                String[] dirStrs = extractPerson.getFacePicture1().split("/");
	                // A failed copy, or a path that resolves outside the project path, is only
	                // logged. The picture record below is still created with the target path.
	                try {
	                    File faceFile = resolveUnderProjectPath("upload/obms/headPic/" + dirStrs[dirStrs.length - 1]);
	                    FileUtils.copyFile(resolveUnderProjectPath(extractPerson.getFacePicture1()), faceFile);
	                }catch (IOException e){
	                    logger.info("PersonBizServiceImpl saveExtractPerson IOException",e);
	                }
	                FacePicture personFacePicture = new FacePicture();
	                personFacePicture.setPersonId(extractPerson.getPersonId());
	                personFacePicture.setFacePicture("upload/obms/headPic/" + dirStrs[dirStrs.length - 1]);
	                personFacePictures.add(personFacePicture);
	                // Only picture 1 becomes the person's head picture. Picture 2 is stored under
	                // facePic as a face picture only.
	                person.setPersonPic(personFacePicture.getFacePicture());
					facePictureList.add(personFacePicture);
	            }
	            if (!StringUtils.isEmpty(extractPerson.getFacePicture2())) {
	                String[] dirStrs = extractPerson.getFacePicture2().split("/");
	                try {
	                    File faceFile = resolveUnderProjectPath("upload/obms/facePic/" + dirStrs[dirStrs.length - 1]);
	                    FileUtils.copyFile(resolveUnderProjectPath(extractPerson.getFacePicture2()), faceFile);
	                }catch (IOException e){
	                    logger.info("PersonBizServiceImpl saveExtractPerson IOException",e);
	                }
	                FacePicture personFacePicture = new FacePicture();
	                personFacePicture.setPersonId(extractPerson.getPersonId());
	                personFacePicture.setFacePicture("upload/obms/facePic/" + dirStrs[dirStrs.length - 1]);
	                personFacePictures.add(personFacePicture);
					facePictureList.add(personFacePicture);
	            }
	            person.setFacePictures(personFacePictures);
	            person.setEnableFlags("0000");

	            List<PalmVein> palmVeinPts = new ArrayList<>();
	            if (!StringUtils.isEmpty(extractPerson.getEigenValue1()))  {
	                PalmVein palmVein = new PalmVein();
	                palmVein.setPersonId(extractPerson.getPersonId());
	                // palmType follows the field suffix (1 or 2). Style 2 is used for the eigen
	                // values and style 1 for the infrared ones.
	                palmVein.setPalmType(1);
	                palmVein.setStyle(2);
	                palmVein.setFeature(extractPerson.getEigenValue1());
	                palmVein.setVersion(extractPerson.getVersion());
	                palmVeinPts.add(palmVein);
					palmVeinList.add(palmVein);
	            }
	            if (!StringUtils.isEmpty(extractPerson.getEigenValue2())) {
	                PalmVein palmVein = new PalmVein();
	                palmVein.setPersonId(extractPerson.getPersonId());
	                palmVein.setPalmType(2);
	                palmVein.setStyle(2);
	                palmVein.setFeature(extractPerson.getEigenValue2());
	                palmVein.setVersion(extractPerson.getVersion());
	                palmVeinPts.add(palmVein);
					palmVeinList.add(palmVein);
	            }
	            if (!StringUtils.isEmpty(extractPerson.getInfraredEigenValue1())) {
	                PalmVein palmVein = new PalmVein();
	                palmVein.setPersonId(extractPerson.getPersonId());
	                palmVein.setPalmType(1);
	                palmVein.setStyle(1);
	                palmVein.setFeature(extractPerson.getInfraredEigenValue1());
	                palmVein.setVersion(extractPerson.getVersion());
	                palmVeinPts.add(palmVein);
					palmVeinList.add(palmVein);
	            }
	            if (!StringUtils.isEmpty(extractPerson.getInfraredEigenValue2())) {
	                PalmVein palmVein = new PalmVein();
	                palmVein.setPersonId(extractPerson.getPersonId());
	                palmVein.setPalmType(2);
	                palmVein.setStyle(1);
	                palmVein.setFeature(extractPerson.getInfraredEigenValue2());
	                palmVein.setVersion(extractPerson.getVersion());
	                palmVeinPts.add(palmVein);
					palmVeinList.add(palmVein);
	            }
	            person.setPalmVeinNum(palmVeinPts.size());
	            person.setPalmVeins(palmVeinPts);

	            personList.add(person);
	        }
	    	// personList holds only persons not skipped by the permission checks, and the
	    	// credential lists match it.
	    	boolean result = this.batchSaveExtractPersonWithCommit(personList, cardList, fingerprintList, facePictureList, palmVeinList);
            if (result) {
                successExtractPersonList.addAll(personList);
                // 更新缓存
                personService.updateCache(personList);
                
                // 下发设备,需要判断是否需要同步
	            if ( needDealAuthority) {
	        		List<AuthorityPerson> authorityPersonList = new ArrayList<>();
	        		// 获取授权点关联关系，供下面复制给每个人员
	        		personService.updatePersonPassageRuleResourceInfo(personList.get(0),null,false);
	        		List<PersonPassageRuleRelation> ruleRelationList = personList.get(0).getPersonPassageRuleRelations();
	        		personList.forEach( personItem -> {
		        		// Each person gets its own copy, so setting the person id does not change
		        		// the relations shared with other persons.
		        		List<PersonPassageRuleRelation> copyRuleRelationList = EnhancedBeanUtils.createAndCopyToList(ruleRelationList, PersonPassageRuleRelation.class);  
		        		copyRuleRelationList.forEach(ruleRelation -> {
		        			ruleRelation.setPersonId(personItem.getPersonId());
		        			ruleRelation.setPersonName(personItem.getEnName());
		        		});
		        		AuthorityPerson authorityPerson = new AuthorityPerson(personItem.getPersonId(), copyRuleRelationList);
			            authorityPersonList.add(authorityPerson);
		        	});
		            
		            if (!CollectionUtils.isEmpty(authorityPersonList)) {
		            	// The task id comes from System.nanoTime(), so it is unique only as far as
		            	// those readings differ.
		            	String taskId = String.valueOf(System.nanoTime());
		            	logger.info("import person from device,create authority task,personIds=" + authorityPersonList.stream().map(AuthorityPerson::getPersonId).collect(Collectors.toList()) + 
		        				",taskId=" + taskId);
		            	authorityTaskBuilder.createAddPersonTasks(authorityPersonList, taskId, 1, null,SourceTypeEnum.IMPORT_PERSON_FROM_DEVICE.getCode());
		            }
	            }
	            // 更新规则关联的人员数
				for (Person person : personList) {
					// personRuleIds combines direct and group rules as a set, so a rule reached
					// both ways adds only one to its count.
					Set<String> personRuleIds = new HashSet<>();
					Set<String> directRuleIds = new HashSet<>();
					if (!CollectionUtils.isEmpty(person.getPersonPassageRuleRelations())) {
						// 取人员直接关联的规则ID
						List<String> ruleIds = person.getPersonPassageRuleRelations().stream().map(PersonPassageRuleRelation::getRuleId).distinct().collect(Collectors.toList());
						if (!CollectionUtils.isEmpty(ruleIds)) {
							personRuleIds.addAll(ruleIds);
							directRuleIds.addAll(ruleIds);
						}
					}
					Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
					// 查询组的关联的规则ID
					if (!CollectionUtils.isEmpty(resourceInfos)) {
						personRuleIds.addAll(resourceInfos.stream().map(PassageRuleResourceInfo::getRuleId).collect(Collectors.toSet()));
					}
					for (String ruleId : personRuleIds) {
						// Rules missing from the cache are skipped. Their counts are not updated
						// here.
						PassageRuleInfo ruleInfo = (PassageRuleInfo) ruleInfoCache.get(ruleId);
						if (ruleInfo != null) {
							ruleInfo.setPersonCount(ruleInfo.getPersonCount() + 1);
							// Only direct rules record the person id. Group rules only get a
							// higher count.
							if (directRuleIds.contains(ruleId)) {
								List<String> personIds = ruleInfo.getPersonIds();
								if (CollectionUtils.isEmpty(personIds)) {
									personIds = new ArrayList<>();
								}
								personIds.add(person.getPersonId());
								ruleInfo.setPersonIds(personIds);
							}
							ruleInfoCache.put(ruleId, ruleInfo);
						}
					}
				}
            }else {
            	// Every person in the failed batch gets the save error, including those already
            	// given a permission fail reason.
            	String failReason = i18nUtil.getMessage("ac.person.sava.exception", locale);
            	for (ExtractPerson extractPerson : list) {
                	extractPerson.setImportToPlatformFailReason(failReason);
                }
                failExtractPersonList.addAll(list);
            }
        }
        
    	Map<String,Object> result = new HashMap<String,Object>();
    	result.put("successPersonList", successExtractPersonList);
    	result.put("failExtractPersonList", failExtractPersonList);

    	return result;
    }

    /**
     * Resolves a path under Constants.projectPath and rejects anything whose canonical form lies
     * outside it. Canonical form resolves ".." and symbolic links. Path.startsWith compares whole
     * name elements, so a sibling such as "base2" does not count as inside "base". projectPath is
     * joined without a separator, so it is expected to end with one.
     */
    private File resolveUnderProjectPath(String relativePath) throws IOException {
        File base = new File(Constants.projectPath).getCanonicalFile();
        File file = new File(Constants.projectPath + relativePath).getCanonicalFile();
        if (!file.toPath().startsWith(base.toPath())) {
            throw new IOException("File is outside of project path: " + relativePath);
        }
        return file;
    }

    /**
     * Saves all five lists in a new transaction (REQUIRES_NEW) that commits on its own, apart from
     * any transaction the caller holds. Empty lists are skipped; any exception rolls the whole
     * batch back and returns false instead of throwing.
     */
    private boolean batchSaveExtractPersonWithCommit(List<Person> personList, List<Card> cardList, List<Fingerprint> fingerprintList,
        List<FacePicture> facePictureList, List<PalmVein> palmVeinList) {
        TransactionStatus ts = null;
        try {
            TransactionDefinition td = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            ts = transactionManager.getTransaction(td);
            if (!personList.isEmpty()) {
                personDao.ExtractPersonBatchInsert(personList);
            }
            if (!cardList.isEmpty()) {
                cardDao.batchInsert(cardList);
            }
            if (!fingerprintList.isEmpty()) {
                fingerprintDao.batchInsert(fingerprintList);
            }
            if (!facePictureList.isEmpty()) {
                facePictureDao.batchInsert(facePictureList);
            }
            if (!palmVeinList.isEmpty()) {
                palmVeinDao.batchInsert(palmVeinList);
            }
            transactionManager.commit(ts);
            return true;
        } catch (Exception e) {
            logger.error(e);
            // Rollback runs only if the commit has not already completed, and a failed rollback is
            // only logged so the method still returns false.
            if (ts != null && !ts.isCompleted()) {
                try {
                    transactionManager.rollback(ts);
                } catch (Exception ex) {
                    logger.error(ex);
                }
            }
        }
        return false;
    }

    @Override
    public void batchAddPerson(List<Person> personList) {
        if (personList == null || personList.size() == 0) {
            return;
        }
        boolean success = true;

        // person id check
        List<String> personIdList = personList.stream().map(Person::getPersonId).collect(Collectors.toList());
        List<Object> personIdObjList = personIdList.stream().map(Object::toString).collect(Collectors.toList());

        List<Object> cachePerson = redisUtil.hmget(CacheName.PERSON_ID_BASIC_INFO_CACHE.getName(), personIdObjList);
        if (cachePerson != null && cachePerson.size() != 0 && cachePerson.get(0) != null) {
            List<String> hasPersonIdList = cachePerson.stream().map(e -> e.toString()).collect(Collectors.toList());
            personIdList.removeAll(hasPersonIdList);
        }
        RedisCache personIdLockCache = (RedisCache) CacheManager.getInstance().getCache(CacheName.PERSON_ID_LOCK_CACHE);
        // Ids whose hash lock cannot be taken are dropped, so an id is added by only the caller
        // that gets its lock; the others skip it.
        Iterator<String> iterator = personIdList.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            Boolean hLock = personIdLockCache.getHLock(next);
            if (!hLock) {
                iterator.remove();
            }
        }

        // Filters the original list by the remaining ids and keeps input order. Two entries with
        // the same id both pass.
        List<Person> needAddPersonList = personList.stream().filter(e -> personIdList.contains(e.getPersonId())).collect(Collectors.toList());
        List<String> needAddPersonIdList = new ArrayList<>(needAddPersonList.size());
        List<Person> needFaceAuthPersonList = new ArrayList<>(needAddPersonList.size());
        // 需要授权人员
        List<Person> needAscAuthPersonList = new ArrayList<>(needAddPersonList.size());
        for (Person person : needAddPersonList) {
            needAddPersonIdList.add(person.getPersonId());
            if (person.getPersonFaceComparison() != null && !CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups())) {
                needFaceAuthPersonList.add(person);
            }
        }
        // add person
        success = personService.batchSavePersonWithCommit(needAddPersonList, null);
        if (!success) {
            logger.error("batchSavePersonWithCommit failed! ");
            return;
        }

        // face device authorize
        Map<String, List<String>> map = new HashMap<>();
        for (Person personBean : needFaceAuthPersonList) {
            for (FaceComparisonInfo faceComparisonInfo : personBean.getPersonFaceComparison().getFaceComparisonGroups()) {
                // Group ids are turned into string keys so that persons sharing a group go into
                // one authorize call per group.
                String faceComparisonGroupId = "" + faceComparisonInfo.getFaceComparisonGroupId();
                List<String> authPersonIdList = map.computeIfAbsent(faceComparisonGroupId, v -> new ArrayList<>());
                authPersonIdList.add(personBean.getPersonId());
            }
        }
        // update redis cache
        personService.updatePersonInfosCache(needFaceAuthPersonList);

        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            List<String> personIdStrList = entry.getValue();
            success = brmsClient.addFaceAuthorize(personIdStrList, entry.getKey());
            // When a group's add fails, the same persons are removed from that group to undo a
            // partial add.
            if (!success) {
                // brms batch add failed.
                brmsClient.deleteFaceAuthorize(personIdStrList, entry.getKey());
            }
        }
        if (success) {
            // person's other info
            personService.batchSavePersonOtherInfo(needAddPersonList);
        }
        // passage authorize
        // 收集需要授权的人员
        for (Person person : needAddPersonList) {
            if (person.getPersonPassageRuleRelations() != null && person.getPersonPassageRuleRelations().size() > 0) {
                needAscAuthPersonList.add(person);
            }
        }

        if (needAscAuthPersonList.size() > 0) {
            List<AuthorityPerson> authorityPersonList = new ArrayList<>();
            needAscAuthPersonList.forEach(person -> {
                AuthorityPerson authorityPerson = new AuthorityPerson(person.getPersonId(), person.getPersonPassageRuleRelations());
                authorityPersonList.add(authorityPerson);

            });

            // The task id comes from System.nanoTime(), and it is logged so the authority tasks
            // can be traced back to this import.
            String taskId = String.valueOf(System.nanoTime());
            logger.info("import person from excel,create taskId:" + taskId);
            authorityTaskBuilder.createAddPersonTasks(authorityPersonList, taskId, 1, null, SourceTypeEnum.IMPORT_PERSON_FROM_FILE.getCode());

        }

        // update passage rule person counts for the added persons
        for (Person person : needAddPersonList) {
            // The rule set collects rules reached directly or through the person's org codes. The
            // sets drop duplicates, so a rule reached both ways still gets one count for this
            // person.
            Set<String> personRuleIds = new HashSet<>();
            Set<String> directRuleIds = new HashSet<>();
            if (!CollectionUtils.isEmpty(person.getPersonPassageRuleRelations())) {
                List<String> ruleIds = person.getPersonPassageRuleRelations().stream().map(PersonPassageRuleRelation::getRuleId).distinct().collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(ruleIds)) {
                    personRuleIds.addAll(ruleIds);
                    directRuleIds.addAll(ruleIds);
                }
            }
            Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);

            List<PassageRuleResourceInfo> resourceInfos = passageRuleService.getRuleInfoWithResourceCodes("3", PersonOrgUtil.splitOrgWithColon(person.getOrgCodes()));
            if (!org.springframework.util.CollectionUtils.isEmpty(resourceInfos)) {
                personRuleIds.addAll(resourceInfos.stream().map(PassageRuleResourceInfo::getRuleId).collect(Collectors.toSet()));
            }

            for (String ruleId : personRuleIds) {
                // Rules missing from the cache are skipped, so their counts are not changed here.
                PassageRuleInfo ruleInfo = (PassageRuleInfo) ruleInfoCache.get(ruleId);
                if (ruleInfo != null) {
                    ruleInfo.setPersonCount(ruleInfo.getPersonCount() + 1);
                    // Only direct rule relations add the person id. Rules reached through an org
                    // only raise the count.
                    if (directRuleIds.contains(ruleId)) {
                        List<String> personIds = ruleInfo.getPersonIds();
                        // A null or empty id list is replaced with a new list before the id is
                        // added.
                        if (org.springframework.util.CollectionUtils.isEmpty(personIds)) {
                            personIds = new ArrayList<>();
                        }
                        personIds.add(person.getPersonId());
                        ruleInfo.setPersonIds(personIds);
                    }
                    // The changed rule is written back so the new count and ids reach the cache.
                    ruleInfoCache.put(ruleId, ruleInfo);
                }
            }
        }
        // notify change
        personEventNotify.notifyPersonChange(needAddPersonIdList, ObmsMessageTypeEnum.CLIENT_ADD_PERSONS);

    }

    @Override
    public File getExportPersonTemplateFile(String fileName, int exportType, int productType, Locale locale, Long userId) {
        String templateName;

        // Any exportType other than 1 uses the plain export template. For example, exportType 1,
        // productType 0 and language "en" give "person-exportFail-en.xlsx".
        if (1 == exportType) {
            if (0 == productType) {
                templateName = "person-exportFail";
            } else {
                templateName = "PSS-exportFail";
            }
        } else {
            templateName = "person-export";
        }
        String lan = ExportFileUtils.getSupportTemplateLocal(locale).getLanguage();
        templateName += "-" + lan + ".xlsx";

        // TEMPLATE_PATH ends with a separator, so the name is appended directly.
        File fromTemplate = new File(TEMPLATE_PATH + templateName);
        // A missing template is logged as a failed export and thrown as a business error.
        if (!fromTemplate.exists()) {
            logger.error("person template is not exist, path: " + TEMPLATE_PATH + templateName);
            LogProcessor.getInstance().addLog(LogContentEnum.ACCESS_PERSON_EXPORT, locale, OperateResultEnum.FAIL);
            throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
        }

        // exportType 1 writes under the open folder and every other type under temp. The file sits
        // in a folder named after fileName, e.g. ".../export/report/report.xlsx".
        File destFile = FileUtil.createNewFile((1 != exportType ? getTempFilePath(userId) : getOpenFilePath(userId)) + File.separator + fileName
            + File.separator + fileName + "." + FileFormateEnum.XLSX.getType());

        // The created path must exist as a regular file before the template is copied over it.
        if (null == destFile || destFile.isDirectory() || !destFile.exists()) {
            logger.error("create destfile error.");
            LogProcessor.getInstance().addLog(LogContentEnum.ACCESS_PERSON_EXPORT, locale, OperateResultEnum.FAIL);
            throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
        }

        try {
            FileUtils.copyFile(fromTemplate, destFile);
        } catch (IOException e) {
            LogProcessor.getInstance().addLog(LogContentEnum.ACCESS_PERSON_EXPORT, locale, OperateResultEnum.FAIL);
            logger.error(e);
            return null;
        }

        return destFile;
    }

    /**
     * Builds a per-day temp export folder. With no userId given, the id is taken from the request
     * token.
     */
    private String getTempFilePath(Long userId) {
        try {
            if (userId == null) {
                userId = RequestContextHolder.getRequestContext().getTokenInfo().getUserId();
            }
            return Constants.projectPath + "upload" + File.separator + "temp" + File.separator + DateUtil.getDate(new Date()) + File.separator + ExportFileUtils.getExportFileUserFolder(userId) + File.separator + "obms" + File.separator
                + "person" + File.separator + "export" + File.separator;
        } catch (Exception e) {
            if (EnhancedLogger.isDebugAble()) {
                logger.debug("getTempFilePath get token failed");
            }
            return Constants.projectPath + "upload" + File.separator + "temp" + File.separator + DateUtil.getDate(new Date()) + File.separator + "obms" + File.separator + "person" + File.separator + "export" + File.separator;
        }

    }

    /**
     * Same layout as the temp path but under the open folder, with the same fallback to a folder
     * without the user segment.
     */
    private String getOpenFilePath(Long userId) {
        try {

            if (userId == null) {
                userId = RequestContextHolder.getRequestContext().getTokenInfo().getUserId();
            }
            return Constants.projectPath + "upload" + File.separator + "open" + File.separator + DateUtil.getDate(new Date()) + File.separator + ExportFileUtils.getExportFileUserFolder(userId) + File.separator + "obms" + File.separator
                + "person" + File.separator + "export" + File.separator;
        } catch (Exception e) {
            if (EnhancedLogger.isDebugAble()) {
                logger.debug("getTempFilePath get token failed");
            }
            return Constants.projectPath + "upload" + File.separator + "open" + File.separator + DateUtil.getDate(new Date()) + File.separator + "obms" + File.separator + "person" + File.separator + "export" + File.separator;
        }
    }

  //~ Methods ----------------------------------------------------------------------------------
  
  
  @Override
  public void exportPersonInfo(String fileName, List<String> orgCodeList, List<String> personIdList,
                               String hasSub, String password, String isExportImage, String exportRange,
                               String start, String total, Locale locale, String displayTimezoneOffset,
                               PersonInfoEventNotify personExportEventNotify, ExportMsgInfo importExportMsgVo,
                               Timezone timeZone, List<String> authoritiedPersonOrgList, Long userId) {
    // 开启照片的情况下，按照每次1000进行返回列表
    int batchSize = "1".equals(isExportImage) ? 1000 : 5000;
    // Row cap per export: 100000 for DssPro, DSS_7116 and DSS_7016S2, otherwise 5000. Page mode
    // always loops up to this cap, and ID mode truncates to it.
    int maxRecordSize = (ProductTypeEnum.isDssPro()
                        || GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7116
                        || GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7016S2)
                        ? 100000 : 5000;
    // 开启图片的情况下最大图片导出数量
    int maxRecordWithPic = 1000;
    // Declared outside the try so that the finally block can close them.
    InputStream is = null;
    OutputStream os = null;
    String picExportPath = null;
    // 本次导出的机构全称缓存会话键，导出结束后移除
    String orgFullNameSession = "" + System.currentTimeMillis();
    try {
      picExportPath = Constants.projectPath + "upload" + File.separator + "temp" + File.separator
                      + DateUtil.getDate(new Date()) + File.separator
                      + ExportFileUtils.getExportFileUserFolder(userId) + File.separator + "obms"
                      + File.separator + "person" + File.separator + "export" + File.separator
                      + fileName;
      String targetExportPath = Constants.projectPath + "upload" + File.separator + "temp" + File.separator
          + DateUtil.getDate(new Date()) + File.separator + ExportFileUtils.getExportFileUserFolder(userId)
          + File.separator + "obms" + File.separator + "person" + File.separator + "export" + File.separator;
      String picPath = Constants.projectPath;
      // This template file is also the target the finished workbook is saved to.
      File exportFile = getExportPersonTemplateFile(fileName, 0, 0, locale, userId);
      is = new FileInputStream(exportFile);
      XSSFWorkbook workbook = new XSSFWorkbook(is);
      // Streaming workbook keeps only 100 rows in memory. Rows written through it are flushed to
      // temporary files until dispose().
      SXSSFWorkbook sxssfWorkbook = new SXSSFWorkbook(workbook, 100);
      AtomicInteger usedPicSize = new AtomicInteger(0);
      // 存放人员分组名称
      Map<String, String> groupNameMap = new HashMap<>();
      // Group names are resolved once per export in the caller's locale and reused for every
      // batch.
      groupNameMap.put("group.surveyGroup.name",
              ResourceBundleUtil.messageFormat("group.surveyGroup.name", locale));
      groupNameMap.put("group.entranceGroup.normal",
              ResourceBundleUtil.messageFormat("group.entranceGroup.normal", locale));
      groupNameMap.put("group.entranceGroup.vip",
              ResourceBundleUtil.messageFormat("group.entranceGroup.vip", locale));
      groupNameMap.put("group.entranceGroup.blockList",
              ResourceBundleUtil.messageFormat("group.entranceGroup.blockList", locale));
      
      // 获取车身颜色，车辆品牌
      Map<String, String> carColorNameMap = getAvailableMap(com.lanlavo.commons.constants.Constants.DICT_CAR_COLOR, locale);
      Map<String, String> carBrandNameMap = getAvailableMap(com.lanlavo.commons.constants.Constants.DICT_CAR_BRAND, locale);
      //获取国籍ID到名称的映射
      Map<String, String> countryIdNameMap = getAvailableMap(com.lanlavo.commons.constants.Constants.DICT_TYPE_NATIONALITY, locale);
      
      List<List<String>> dataList;
      // 0-按分页，1-按ID，2-按范围
      int count = 0;
      int num;
      int yushu;
      int maxTurn = 0;
      List<String> subIdList;
      switch (exportRange) {
        case "0":
          // 按分页
          count = maxRecordSize;
          // Page mode asks for maxRecordSize rows in full batches and stops at the first empty
          // page. For example, 100000 / 1000 with images gives 100 pages, and 5000 / 5000 without
          // images gives 1.
          num = count / batchSize;
          for (int i = 0; i < num; i++) {
            // Progress runs from 10 to 90 across the batches, e.g. num = 20 gives 14 after the
            // first page and 90 after the last.
            importExportMsgVo.setProcessRatio("" + ((80 * (i + 1) / num) + 10));
            personExportEventNotify.notifyExportProcess(importExportMsgVo);
            // 未开启图片，或者开启图片但是图片数量未超限制
            if (!"1".equals(isExportImage) || usedPicSize.get() <= maxRecordWithPic) {
              PageRequest pageRequest = new PageRequest();
              Map<String, Object> filterMap = new HashMap<>();
              pageRequest.setFilters(filterMap);
              pageRequest.setPageNum(i + 1);
              pageRequest.setPageSize(batchSize);
              filterMap.put("orgCodeList", orgCodeList);
              //分页获取id
              logger.error("===time1:"+ LocalDateTime.now());
              dataList = null;
              // DssPro fetches a page of IDs first and then loads those persons. The other branch
              // loads persons directly and derives the IDs only for the vehicle lookup.
              if (ProductTypeEnum.isDssPro()) {
                List<String> personIdPage = personDao.getPersonIdPage(pageRequest);
                if (personIdPage == null || personIdPage.size() == 0) {
                  // This break leaves the for loop, not the switch, so an empty page ends the
                  // paging early.
                  break;
                }
                if(personIdPage.size()!=0){
                  //根据id查询人员信息
                  List<Person> pageList = personService.findPersonByIds(personIdPage, 2);
                  List<ExportVehicleListRecord> vehicleListRecords = personService.getVehicleInfoByPersonIds(personIdPage);
                  Map<String, List<ExportVehicleListRecord>> personVehicleMap =
                          getPersonVehicleMap(vehicleListRecords, groupNameMap, carColorNameMap, carBrandNameMap, timeZone);
                  dataList = generateExcelData(isExportImage, locale, picExportPath, picPath,
                                             pageList, batchSize, usedPicSize, maxRecordWithPic,
                                             orgFullNameSession, personVehicleMap, countryIdNameMap, timeZone, authoritiedPersonOrgList);
                  personIdPage = null;
                  pageList = null;
                }
              } else {
                List<Person> pageList = personService.findPersonByPage(pageRequest, 2);
                if (pageList == null || pageList.size() == 0) {
                  break;
                }
                List<String> personIdPage =pageList.stream().map(Person::getPersonId).collect(Collectors.toList());
                List<ExportVehicleListRecord> vehicleListRecords = personService.getVehicleInfoByPersonIds(personIdPage);
                Map<String, List<ExportVehicleListRecord>> personVehicleMap =
                        getPersonVehicleMap(vehicleListRecords, groupNameMap, carColorNameMap, carBrandNameMap, timeZone);
                dataList = generateExcelData(isExportImage, locale, picExportPath, picPath,
                                             pageList, batchSize, usedPicSize, maxRecordWithPic,
                                             orgFullNameSession, personVehicleMap, countryIdNameMap, timeZone, authoritiedPersonOrgList);
                pageList = null;
              }
              if (dataList != null && dataList.size() != 0) {
                // Each batch is placed by its offset, with data starting at row 3. For example,
                // batch i = 2 with batchSize 1000 starts at row 2003.
                ExcelUtils.writeExcelFromRowIndex(sxssfWorkbook, dataList, i * batchSize + 3);
              }
              dataList = null;
              // Any interruption during this pause throws InterruptedException, which aborts the
              // export through the catch block.
              Thread.sleep(1);
            }
          }
          break;
        // 按ID
        case "1":
          count = personIdList.size();
          if (count > maxRecordSize) {
            count = maxRecordSize;
          }
          if (count > 0) {
            num = count / batchSize;
            yushu = count % batchSize;
            // 如果能正好整除，直接赋值，如果不能正好整除说明多取了一次。
            maxTurn = (yushu == 0) ? num : num + 1;
            for (int i = 0; i < maxTurn; i++) {
              importExportMsgVo.setProcessRatio("" + ((80 * (i + 1) / maxTurn) + 10));
              personExportEventNotify.notifyExportProcess(importExportMsgVo);
              if (!"1".equals(isExportImage) || usedPicSize.get() <= maxRecordWithPic) {
                // Turns before num take a full batch, and turn num takes only the remainder:
                // [0,1000), [1000,2000), [2000,2500). When yushu is 0, i never reaches num. IDs
                // past the capped count are never read.
                subIdList = personIdList.subList(i * batchSize,
                                                 (i != num ? (i * batchSize + batchSize)
                                                  : (i * batchSize + yushu)));
                List<Person> pageList = personService.findPersonByIds(subIdList, 2);
                List<ExportVehicleListRecord> vehicleListRecords = personService.getVehicleInfoByPersonIds(subIdList);
                Map<String, List<ExportVehicleListRecord>> personVehicleMap =
                        getPersonVehicleMap(vehicleListRecords, groupNameMap, carColorNameMap, carBrandNameMap, timeZone);
                dataList = generateExcelData(isExportImage, locale, picExportPath, picPath,
                                             pageList, batchSize, usedPicSize, maxRecordWithPic,
                                             orgFullNameSession, personVehicleMap, countryIdNameMap, timeZone, authoritiedPersonOrgList);
                pageList = null;
                if (dataList != null && dataList.size() != 0) {
                  ExcelUtils.writeExcelFromRowIndex(sxssfWorkbook, dataList, i * batchSize + 3);
                }
                dataList = null;
                Thread.sleep(1);
              }
            }
          }
          break;
        // 范围
        case "2":
          // Non-numeric start or total throws here and ends in the failure branch below.
          int totalNum = Integer.parseInt(total);
          int startNum = Integer.parseInt(start);
          Map<String, Object> tmpMap = new HashMap<>();
          tmpMap.put("orgCodeList", orgCodeList);
          count = personDao.getPersonCount(tmpMap);
          // start is 1-based. A start beyond the person count gives -1, which skips both the loop
          // and the workbook write.
          if (startNum > count) {
            count = -1;
          } else if (startNum + totalNum > count) {
            // Range is clipped to the remaining people. For example, 12000 people, start 11001 and
            // total 5000 give 1000 rows.
            count = count - startNum + 1;
          } else {
            count = totalNum;
          }
          if (count > 0) {
            num = count / batchSize;
            yushu = count % batchSize;
            // 如果能正好整除，直接赋值，如果不能正好整除说明多取了一次。
            maxTurn = (yushu == 0) ? num : num + 1;
            for (int i = 0; i < maxTurn; i++) {
              importExportMsgVo.setProcessRatio("" + ((80 * (i + 1) / maxTurn) + 10));
              personExportEventNotify.notifyExportProcess(importExportMsgVo);
              if (!"1".equals(isExportImage) || usedPicSize.get() <= maxRecordWithPic) {
                Map<String, Object> map = new HashMap<>();
                // Converts the 1-based start to a 0-based offset for this batch.
                map.put("startNo", i * batchSize + startNum - 1);
                // Same full-batch/remainder split as the ID mode.
                map.put("num", i != num ? batchSize : yushu);
                map.put("orgCodeList", orgCodeList);
                map.put("containChild", hasSub);
                logger.error("data search"+System.currentTimeMillis());
                dataList = null;
                if (ProductTypeEnum.isDssPro()) {
                  //按范围获取id
                  List<String> personIdPage = personDao.getPersonIdRange(map);
                  if (personIdPage == null || personIdPage.size() == 0) {
                    // Ends the range loop early when the DAO returns no more IDs.
                    break;
                  }
                  if(personIdPage.size()!=0){
                    //根据id查询人员信息
                    List<Person> pageList = personService.findPersonByIds(personIdPage, 2);
                    List<ExportVehicleListRecord> vehicleListRecords = personService.getVehicleInfoByPersonIds(personIdPage);
                    Map<String, List<ExportVehicleListRecord>> personVehicleMap =
                            getPersonVehicleMap(vehicleListRecords, groupNameMap, carColorNameMap, carBrandNameMap, timeZone);
                    dataList = generateExcelData(isExportImage, locale, picExportPath, picPath,
                                                 pageList, batchSize, usedPicSize, maxRecordWithPic,
                                                 orgFullNameSession, personVehicleMap, countryIdNameMap, timeZone, authoritiedPersonOrgList);
                    personIdPage = null;
                    pageList = null;
                  }
                } else {
                  List<Person> personList = personService.getPersonRange(map);
                  if (personList == null || personList.size() == 0) {
                    break;
                  }
                  List<String> personIdPage =personList.stream().map(Person::getPersonId).collect(Collectors.toList());
                  List<ExportVehicleListRecord> vehicleListRecords = personService.getVehicleInfoByPersonIds(personIdPage);
                  Map<String, List<ExportVehicleListRecord>> personVehicleMap =
                          getPersonVehicleMap(vehicleListRecords, groupNameMap, carColorNameMap, carBrandNameMap, timeZone);
                  dataList = generateExcelData(isExportImage, locale, picExportPath, picPath,
                                               personList, batchSize, usedPicSize, maxRecordWithPic,
                                               orgFullNameSession, personVehicleMap, countryIdNameMap, timeZone, authoritiedPersonOrgList);
                  personList = null;
                }
                logger.error("data search2"+System.currentTimeMillis());
                if (dataList != null && dataList.size() != 0) {
                  logger.error("writeExcelFromRowIndex"+System.currentTimeMillis());
                  ExcelUtils.writeExcelFromRowIndex(sxssfWorkbook, dataList, i * batchSize + 3);
                  logger.error("writeExcelFromRowIndex2"+System.currentTimeMillis());
                }
                dataList = null;
                Thread.sleep(1);
              }
            }
          }
          break;
        default:
      }
      Map<String, String> orgFullNameSessionMap = orgFullNameMap.get(orgFullNameSession);
      if (orgFullNameSessionMap != null) {
        orgFullNameSessionMap = null;
      }
      // orgFullNameMap is a field of this service bean and is shared by every export. Removing
      // this export's key keeps entries from piling up across exports.
      orgFullNameMap.remove(orgFullNameSession);
      // The workbook is written back over the template file only when rows were requested.
      // Otherwise that file keeps its template content.
      if (count > 0) {
        os = new FileOutputStream(exportFile);
        logger.error("xxxx"+ LocalDateTime.now());
        sxssfWorkbook.write(os);
        logger.error("xxxx2"+ LocalDateTime.now());
        os.flush();
        sxssfWorkbook.dispose();
      }
      importExportMsgVo.setProcessRatio("93");
      personExportEventNotify.notifyExportProcess(importExportMsgVo);
      // Zipping with the password runs even when nothing was written. The zip is placed next to
      // picExportPath with a ".zip" suffix.
      ZipUtils.zipFileAndEncrypt(picExportPath, picExportPath + ".zip", password, "UTF-8");
      importExportMsgVo.setProcessRatio("96");
      personExportEventNotify.notifyExportProcess(importExportMsgVo);
    } catch (Exception e) {
      logger.error(e);
      importExportMsgVo.setProcessRatio("100");
      importExportMsgVo.setStatus("1");
      personExportEventNotify.notifyExportProcess(importExportMsgVo);
      LogProcessor.getInstance()
                  .addLog(LogContentEnum.ACCESS_PERSON_EXPORT, locale, OperateResultEnum.FAIL);
    } finally {
      // Close failures are only logged, so they never mask the export result.
      if (null != is) {
        try {
          is.close();
        } catch (IOException e) {
          logger.error(e);
        }
      }
      if (null != os) {
        try {
          os.close();
        } catch (IOException e) {
          logger.error(e);
        }
      }
    }
  }
  
  //~ Methods ----------------------------------------------------------------------------------
  
  @Override
  public boolean validPersonInfoExcelTitle1(String[] titles, Integer productType, Locale locale) {
    // Null arguments, a productType other than 0, and any exception during checking all count as
    // an invalid title row.
    if (null == titles || null == productType || null == locale) {
      return false;
    }
    logger.info("title: " + Arrays.toString(titles) + " ; type: " + productType + "; locale :"
                + locale.getLanguage());
    try {
      // 仅校验类型0
      if (0 == productType.intValue()) {
        return validDssPersonInfoExcelTitle1(titles, locale);
      }
    } catch (Exception e) {
      logger.error(e);
      return false;
    }
    return false;
  }
  
  @Override
  public boolean validPersonInfoExcelTitle2(String[] titles, Integer productType, Locale locale) {
    if (null == titles || null == productType || null == locale) {
      return false;
    }
    logger.info("title: " + Arrays.toString(titles) + " ; type: " + productType + "; locale :"
                + locale.getLanguage());
    try {
      // 仅校验类型0
      if (0 == productType.intValue()) {
        return validDssPersonInfoExcelTitle2(titles, locale); 
      }
    } catch (Exception e) {
      logger.error(e);
      return false;
    }
    return false;
  }
  
  @Override
  public List<PersonXo> parseToPersonXoBeans(List<String[]> rowList, Integer dssType,
                                             List<String[]> saveRowList,
                                             List<List<String>> failedDataList, Locale locale,
                                             String picDir, boolean allFailFlag, Long userId) {
    List<PersonXo> persons = new ArrayList<>();
    if (rowList != null && rowList.size() > 0) {
      // Only type 0 produces persons. An empty rowList or any other type returns an empty list,
      // and a null dssType throws when rows are present.
      if (0 == dssType.intValue()) {
        generateDssSystemPersons(persons, saveRowList, failedDataList, locale, rowList, picDir,
                                 allFailFlag, userId);
      }
    }
    return persons;
  }
  
  @Override
  public List<String> getFaceFailurePersonIds(List<String> personIdList) {
    // Keeps only persons whose failure info carries a non-empty face error code.
    return authorityTaskService.getPersonFailureAccessInfos(personIdList).stream()
                               .filter(failureAccessInfo -> StringUtil.isNotEmpty(
                                   failureAccessInfo.getFaceErrorCode()))
                               .map(AuthorityPersonFailureAccessInfo::getPersonId)
                               .collect(Collectors.toList());
  }

  @Override
  public PersonInfo getPersonInfoByIdWithCache(String personId) {

    // Reads the cache only. A miss is not loaded from the database here.
    Cache personInfoCache = CacheManager.getInstance()
                                        .getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
    return (PersonInfo) personInfoCache.get(personId);
  }

  /**
   * 校验导入模板标题行中各分组标题是否与当前语言一致。
   */
  private boolean validDssPersonInfoExcelTitle1(String[] titles, Locale locale) {
    // The template needs at least 59 columns, and only the group headings at fixed columns are
    // compared. A shorter row is rejected without further checks.
    if (titles != null && titles.length >= 59) {
      if (!checkName(i18nUtil.getMessage("ac.person.base.info", locale), titles[0])) {
        return false;
      }
      if (!checkName(i18nUtil.getMessage("ac.person.identification", locale), titles[18])) {
        return false;
      }
      // The three vehicle groups share one message with the group number as argument and sit five
      // columns apart (36, 41, 46).
      String vehicle1 = ResourceBundleUtil.messageFormat("ac.person.import.title.vehicle", locale, "1");
      if (!checkName(vehicle1, titles[36])) {
        return false;
      }
      String vehicle2 = ResourceBundleUtil.messageFormat("ac.person.import.title.vehicle", locale, "2");
      if (!checkName(vehicle2, titles[41])) {
        return false;
      }
      String vehicle3 = ResourceBundleUtil.messageFormat("ac.person.import.title.vehicle", locale, "3");
      if (!checkName(vehicle3, titles[46])) {
        return false;
      }
      if (!checkName(i18nUtil.getMessage("video.intercom", locale), titles[51])) {
        return false;
      }
      // 多义词词条只取前14个字符比较
      if (i18nUtil.getMessage("ac.person.import.title.access.control", locale).indexOf("_polyseme_1") != -1) {
        if (!checkName(i18nUtil.getMessage("ac.person.import.title.access.control", locale).substring(0, 14),
                       titles[53])) {
          return false;
        }
      } else if (!checkName(i18nUtil.getMessage("ac.person.import.title.access.control", locale), titles[53])) {
        return false;
      }
      if (!checkName(i18nUtil.getMessage("ac.person.faceComparison", locale), titles[57])) {
        return false;
      }
      if (!checkName(i18nUtil.getMessage("ac.person.import.title.parkingLot", locale), titles[58])) {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * 按空格分段比较国际化标题与文件标题，文件标题中的不可见字符忽略。
   */
  private boolean checkName(String i18Str, String fileStr) {
    // Both titles are split on single spaces, so the token counts must match exactly. For example,
    // "Base Info" against "Base  Info" gives 2 tokens against 3 and fails.
    String block = " ";
    String[] i18StrArr = i18Str.split(block);
    // Only the file title is trimmed, and only its tokens are stripped of invisible characters. A
    // null title from either side throws, which callers treat as invalid.
    String[] fileStrArr = fileStr.trim().split(block);
    if (i18StrArr.length != fileStrArr.length) {
      return false;
    }
    for (int i = 0; i < i18StrArr.length; i++) {
      if (i18StrArr[i] == null) {
        return false;
      }
      if (i18StrArr[i] != null && !i18StrArr[i].equals(CharMatcher.invisible().removeFrom(fileStrArr[i]))) {
        return false;
      }
    }
    return true;
  }

    /**
     * Checks that the header row of an imported person spreadsheet
     * matches the expected localized column titles, in order.
     */
    private boolean validDssPersonInfoExcelTitle2(String[] titleContent, Locale locale) {

        // Running column index. The order of the checks below defines the column layout, so moving
        // a block moves the column it checks.
        int i = 0;

        // The sheet must have at least 59 cells, one for each check below (indices 0 to 58). Cells
        // past index 58 are never read, so extra trailing columns still pass. If you add or remove
        // a column check, change this count too, or reads run past the array or the tail goes
        // unchecked.
        if (titleContent == null || titleContent.length < 59) {
            return false;
        }

        // Each cell and its expected title both go through CharMatcher.invisible(), which also
        // drops ordinary spaces. For example, "Face Picture" and "FacePicture" compare equal, so
        // spacing differences alone never cause a mismatch. Keep the same filter on both sides of
        // every check.
        String title1 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        // The expected name title is the message text with "*" appended, so the header cell must
        // carry the asterisk as well.
        if (title1 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.name", locale) + "*")
                        .equals(title1)) {
            // Validation stops at the first mismatch, so the log names only that cell. Later
            // columns are not examined.
            logger.error("match error : " + title1);
            return false;
        }

        String title2 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title2 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.face.picture", locale))
                        .equals(title2)) {
            logger.error("match error : " + title2);
            return false;
        }

        String title3 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title3 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.face.picture2", locale))
                        .equals(title3)) {
            logger.error("match error : " + title3);
            return false;
        }

        String title4 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title4 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.id", locale))
                        .equals(title4)) {
            logger.error("match error : " + title4);
            return false;
        }

        String title5 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title5 == null
                || !CharMatcher.invisible()
                        .removeFrom(i18nUtil.getMessage("accessCtrl.personGroup", locale))
                        .equals(title5)) {
            logger.error("match error : " + title5);
            return false;
        }

        String title6 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title6 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.gender", locale))
                        .equals(title6)) {
            logger.error("match error : " + title6);
            return false;
        }

        String title7 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title7 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.tel", locale))
                        .equals(title7)) {
            logger.error("match error : " + title7);
            return false;
        }

        String title8 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title8 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.email", locale))
                        .equals(title8)) {
            logger.error("match error : " + title8);
            return false;
        }

        String title9 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title9 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.remark", locale))
                        .equals(title9)) {
            logger.error("match error : " + title9);
            return false;
        }

        String title10 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title10 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.nickName", locale))
                        .equals(title10)) {
            logger.error("match error : " + title10);
            return false;
        }

        String title11 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title11 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.address", locale))
                        .equals(title11)) {
            logger.error("match error : " + title11);
            return false;
        }

        String title12 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title12 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.idType", locale))
                        .equals(title12)) {
            logger.error("match error : " + title12);
            return false;
        }

        String title13 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title13 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.idNumber", locale))
                        .equals(title13)) {
            // The ID number title is logged only after DataMaskingUtil.dataMasking, unlike the
            // neighbouring columns. The car number titles below are handled the same way.
            logger.error("match error : " + DataMaskingUtil.dataMasking(title13));
            return false;
        }

        String title14 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title14 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.birthday", locale))
                        .equals(title14)) {
            logger.error("match error : " + title14);
            return false;
        }

        // The region column sits at index 14, between birthday and company. The titleN numbers
        // after it are one lower than their column index, e.g. title15 is index 15 but the
        // sixteenth column.
        String titleRegion = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleRegion == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.region", locale)).equals(titleRegion)) {
            logger.error("match error : " + titleRegion);
            return false;
        }

        // Index 15. The organisation columns company, department and office take indices 15 to 17.
        String title15 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title15 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.company", locale))
                        .equals(title15)) {
            logger.error("match error : " + title15);
            return false;
        }

        String title16 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title16 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.department", locale))
                        .equals(title16)) {
            logger.error("match error : " + title16);
            return false;
        }

        String title17 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title17 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.office", locale))
                        .equals(title17)) {
            logger.error("match error : " + title17);
            return false;
        }

        // Card number columns 1 to 5 occupy indices 18 to 22, followed by the card duress column
        // at index 23.
        String title18 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title18 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.cardno1", locale))
                        .equals(title18)) {
            logger.error("match error : " + title18);
            return false;
        }

        String title19 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title19 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.cardno2", locale))
                        .equals(title19)) {
            logger.error("match error : " + title19);
            return false;
        }

        String title20 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title20 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.cardno3", locale))
                        .equals(title20)) {
            logger.error("match error : " + title20);
            return false;
        }

        String title21 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title21 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.cardno4", locale))
                        .equals(title21)) {
            logger.error("match error : " + title21);
            return false;
        }

        String title22 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title22 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.cardno5", locale))
                        .equals(title22)) {
            logger.error("match error : " + title22);
            return false;
        }

        String title23 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title23 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.card.duress", locale))
                        .equals(title23)) {
            logger.error("match error : " + title23);
            return false;
        }

        // The three fingerprint name columns share one message pattern, filled with "1", "2" or
        // "3" by MessageFormat. A literal apostrophe in a localized pattern must be written as two
        // apostrophes. Otherwise MessageFormat treats it as a quote, and the expected title no
        // longer matches the sheet.
        String titleFigerprint1Name = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleFigerprint1Name == null || !CharMatcher.invisible()
                .removeFrom(MessageFormat.format(i18nUtil.getMessage("ac.person.import.title.figerprint.name", locale),
                        "1")).equals(
                        titleFigerprint1Name)) {
            logger.error("match error : " + titleFigerprint1Name);
            return false;
        }
        String titleFigerprint1 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleFigerprint1 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.figerprint1", locale)).equals(
                        titleFigerprint1)) {
            logger.error("match error : " + titleFigerprint1);
            return false;
        }

        String titleFigerprint2Name = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleFigerprint2Name == null || !CharMatcher.invisible()
                .removeFrom(MessageFormat.format(i18nUtil.getMessage("ac.person.import.title.figerprint.name", locale),
                        "2")).equals(
                        titleFigerprint2Name)) {
            logger.error("match error : " + titleFigerprint2Name);
            return false;
        }
        String titleFigerprint2 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleFigerprint2 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.figerprint2", locale)).equals(
                        titleFigerprint2)) {
            logger.error("match error : " + titleFigerprint2);
            return false;
        }
        String titleFigerprint3Name = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleFigerprint3Name == null || !CharMatcher.invisible()
                .removeFrom(MessageFormat.format(i18nUtil.getMessage("ac.person.import.title.figerprint.name", locale),
                        "3")).equals(
                        titleFigerprint3Name)) {
            logger.error("match error : " + titleFigerprint3Name);
            return false;
        }
        String titleFigerprint3 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleFigerprint3 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.figerprint3", locale)).equals(
                        titleFigerprint3)) {
            logger.error("match error : " + titleFigerprint3);
            return false;
        }
        // Only fingerprint 3 has a duress column (index 30); fingerprints 1 and 2 do not.
        String titleFigerprint3Duress = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleFigerprint3Duress == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.figerprint3.duress", locale))
                .equals(titleFigerprint3Duress)) {
            logger.error("match error : " + titleFigerprint3Duress);
            return false;
        }

        // The palm vein columns take indices 31 to 34. The combination password column follows at
        // index 35.
        String palmvein1Title = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (palmvein1Title == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.import.title.palmvein1", locale))
                        .equals(palmvein1Title)) {
            logger.error("match error : " + palmvein1Title);
            return false;
        }


        String palmvein2Title = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (palmvein2Title == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.import.title.palmvein2", locale))
                .equals(palmvein2Title)) {
            logger.error("match error : " + palmvein2Title);
            return false;
        }


        String palmvein3Title = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (palmvein3Title == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.import.title.palmvein3", locale))
                .equals(palmvein3Title)) {
            logger.error("match error : " + palmvein3Title);
            return false;
        }


        String palmvein4Title = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (palmvein4Title == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.import.title.palmvein4", locale))
                .equals(palmvein4Title)) {
            logger.error("match error : " + palmvein4Title);
            return false;
        }
        String titleCombinationPassword = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleCombinationPassword == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.import.title.combination.password", locale))
                .equals(titleCombinationPassword)) {
            logger.error("match error : " + titleCombinationPassword);
            return false;
        }

        String carNumTitle = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carNumTitle == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carNum", locale)).equals(carNumTitle)) {
            logger.error("match error : " + DataMaskingUtil.dataMasking(carNumTitle));
            return false;
        }

        String carBrandTitle = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carBrandTitle == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carBrand", locale))
                .equals(carBrandTitle)) {
            logger.error("match error : " + carBrandTitle);
            return false;
        }

        String carColorTitle = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carColorTitle == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carColor", locale))
                .equals(carColorTitle)) {
            logger.error("match error : " + carColorTitle);
            return false;
        }

        // Despite the variable name, this column is checked against the vehicleEntranceGroup
        // message. The next column is checked against vehicleEntranceValidity.
        String carParkingSpaceTitle = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carParkingSpaceTitle == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicleEntranceGroup", locale))
                .equals(carParkingSpaceTitle)) {
            logger.error("match error : " + carParkingSpaceTitle);
            return false;
        }

        String availableParkingSpaceTitle = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (availableParkingSpaceTitle == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicleEntranceValidity", locale))
                .equals(availableParkingSpaceTitle)) {
            logger.error("match error : " + availableParkingSpaceTitle);
            return false;
        }

        // Vehicle blocks 2 and 3 use the same five message keys as block 1 (indices 36 to 40, 41
        // to 45 and 46 to 50). Only position tells the blocks apart, and any block ordering with
        // the same texts passes.
        String carNumTitle2 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carNumTitle2 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carNum", locale)).equals(carNumTitle2)) {
            logger.error("match error : " + DataMaskingUtil.dataMasking(carNumTitle2));
            return false;
        }

        String carBrandTitle2 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carBrandTitle2 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carBrand", locale))
                .equals(carBrandTitle2)) {
            logger.error("match error : " + carBrandTitle2);
            return false;
        }

        String carColorTitle2 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carColorTitle2 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carColor", locale))
                .equals(carColorTitle2)) {
            logger.error("match error : " + carColorTitle2);
            return false;
        }

        String carParkingSpaceTitle2 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carParkingSpaceTitle2 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicleEntranceGroup", locale))
                .equals(carParkingSpaceTitle2)) {
            logger.error("match error : " + carParkingSpaceTitle2);
            return false;
        }

        String availableParkingSpaceTitle2 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (availableParkingSpaceTitle2 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicleEntranceValidity", locale))
                .equals(availableParkingSpaceTitle2)) {
            logger.error("match error : " + availableParkingSpaceTitle2);
            return false;
        }

        String carNumTitle3 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carNumTitle3 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carNum", locale)).equals(carNumTitle3)) {
            logger.error("match error : " + DataMaskingUtil.dataMasking(carNumTitle3));
            return false;
        }

        String carBrandTitle3 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carBrandTitle3 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carBrand", locale))
                .equals(carBrandTitle3)) {
            logger.error("match error : " + carBrandTitle3);
            return false;
        }

        String carColorTitle3 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carColorTitle3 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carColor", locale))
                .equals(carColorTitle3)) {
            logger.error("match error : " + carColorTitle3);
            return false;
        }

        String carParkingSpaceTitle3 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carParkingSpaceTitle3 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicleEntranceGroup", locale))
                .equals(carParkingSpaceTitle3)) {
            logger.error("match error : " + carParkingSpaceTitle3);
            return false;
        }

        String availableParkingSpaceTitle3 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (availableParkingSpaceTitle3 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicleEntranceValidity", locale))
                .equals(availableParkingSpaceTitle3)) {
            logger.error("match error : " + availableParkingSpaceTitle3);
            return false;
        }

        // Index 51. Room number through the passage rule name take indices 51 to 56. The face
        // comparison group follows at index 57.
        String title24 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title24 == null || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.room.number", locale))
                .equals(title24)) {
            logger.error("match error : " + title24);
            return false;
        }

        String title25 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title25 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.homeowner.ornot", locale)).equals(title25)) {
            logger.error("match error : " + title25);
            return false;
        }

        String title26 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title26 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.access.type", locale)).equals(title26)) {
            logger.error("match error : " + title26);
            return false;
        }

        String title27 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        // The verification start and end time columns are at indices 54 and 55.
        if (title27 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.verification.start.time", locale)).equals(title27)) {
            logger.error("match error : " + title27);
            return false;
        }

        String title28 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title28 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.verification.end.time", locale)).equals(title28)) {
            logger.error("match error : " + title28);
            return false;
        }

        String title29 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title29 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.passage.rule.name", locale)).equals(title29)) {
            logger.error("match error : " + title29);
            return false;
        }

        String faceComparisonGroupTitle = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (faceComparisonGroupTitle == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.face.comparison.group", locale))
                .equals(faceComparisonGroupTitle)) {
            logger.error("match error : " + faceComparisonGroupTitle);
            return false;
        }

        // Index 58, the last checked column. It uses a different key from the
        // vehicleEntranceValidity columns in the three vehicle blocks.
        String availableParkingSpaceTitle4 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (availableParkingSpaceTitle4 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.available.parking.spaces", locale))
                .equals(availableParkingSpaceTitle4)) {
            logger.error("match error : " + availableParkingSpaceTitle4);
            return false;
        }
        // Reached only after all 59 positions matched in order.
        return true;
    }

    /**
     * Converts import rows into PersonXo objects. Accepted rows are appended to personXos and
     * saveRowList. Rejected rows go to failedDataList with a localized reason. Rows reusing an ID
     * already taken are saved as repeat records at the end. A row fails at its first failed check.
     */
    private void generateDssSystemPersons(List<PersonXo> personXos, List<String[]> saveRowList,
                                          List<List<String>> failedDataList, Locale locale,
                                          List<String[]> rowList, String picDir, boolean allFailFlag, Long userId) {
        // Function codes granted to the importing user through their roles, checked when a row
        // adds a new person.
        List<Long> roleIds = userService.getRoleIdByUserId(userId);
        List<String> functions = resourceRoleService.getMenuFunctionByRoleIds(roleIds);
        // Refreshed from global parameters on every call. As fields of a singleton bean, they hold
        // the values of the most recent call.
        region = GlobalParamUtil.getVideoIntercomRegion();
        phaseEnable = GlobalParamUtil.getVideoIntercomPhaseEnable();
        buildingEnable = GlobalParamUtil.getVideoIntercomBuildingEnable();
        unitEnable = GlobalParamUtil.getVideoIntercomUnitEnable();
        String[] row;
        Map<String, String> checkNorFirstHouseHolderMap = new HashMap<>();
        Set<String> cardNoSet = new HashSet<>();
        Set<String> fingerSet = new HashSet<>();
        Set<String> personIdSet = new HashSet<>();
        Map<String, Set<String>> idNoMap = new HashMap<>();
        Set<String> emailSet = new HashSet<>();
        Map<String, Integer> roomNumberMap = new HashMap<>();
        // First pass over all rows, before any validation, so the ID generator and the per-room
        // householder count see the whole file. Only IDs of at most 30 characters are reserved.
        for (String[] cells : rowList) {
            String personIdStr = cells[3];

            String roomNumber = cells[51];
            String isHouseholder = cells[52];

            if (!StringUtils.isEmpty(personIdStr) && personIdStr.length() <= 30) {
                personIdSet.add(personIdStr);
            }

            if (!StringUtils.isEmpty(roomNumber) && !StringUtil.isEmpty(isHouseholder) && (isHouseholder.equals("是") || isHouseholder.equals(("Yes")))) {
                roomNumberMap.put(roomNumber, (roomNumberMap.get(roomNumber) == null) ? 1 : roomNumberMap.get(roomNumber) + 1);
            }
        }

        int canUserIdsUsedIndex = 0;
        List<String> canUseIds = new ArrayList<>(0);
        if (personIdSet.size() < rowList.size()) {
            // Generates one ID per row lacking a distinct ID, plus 10 spare, avoiding every ID
            // given in the file. Example: 100 rows carrying 60 distinct IDs give 50 generated IDs.
            // The list stays empty only when every row carries its own distinct ID, so the lookup
            // where an ID is taken from it is never reached with an empty list.
            canUseIds = PersonUtil.batchGeneratePersonId(rowList.size() - personIdSet.size() + 10, personIdSet);
        }

        // IDs claimed by earlier rows of this file that were not reported as taken.
        Set<String> mayUseIdList = new HashSet<>(rowList.size());

        List<ImportGroupInfo> carGroupList = carDao.getCarGroupList();
        List<ImportGroupInfo> parkingList = carDao.getParentParkingLot();

        Map<String, String> parkingLotNameAndIdMap = new HashMap<>();
        // Lots with a parent are keyed as "child_parent". For example, "B1" under "North" becomes
        // "B1_North". Collectors.toMap throws IllegalStateException on a duplicate name, so names
        // must be unique after this rename.
        if (CollectionUtils.isEmpty(parkingList) == false) {
            parkingList = parkingList.stream().filter(f -> StringUtil.isNotEmpty(f.getParkingLotName()) && StringUtil.isNotEmpty(f.getId()))
                    .collect(Collectors.toList());

            parkingList.forEach(lot -> {
                String parkingLotName = lot.getParkingLotName();
                String parentParkingLotName = lot.getParentParkingLotName();
                if (StringUtil.isNotEmpty(parentParkingLotName)) {
                    String newName = parkingLotName.concat("_").concat(parentParkingLotName);
                    lot.setParkingLotName(newName);
                }
            });

            //停车场名称-id
            parkingLotNameAndIdMap = parkingList.stream()
                    .collect(Collectors.toMap(ImportGroupInfo::getParkingLotName, ImportGroupInfo::getId));
        }

        Map<String, String> groupNameAndIdMap = new HashMap<>();
        // Names of groups whose canDel is FALSE are localized before the keys are built, so keys
        // match the localized names typed in the file.
        carGroupList.stream().filter(f -> f.getCanDel().equals(TrueFalse.FALSE.getIntCode())).forEach(group -> group.setGroupName(ResourceBundleUtil.messageFormat(group.getGroupName(), locale, new String[0])));
        if (!CollectionUtils.isEmpty(carGroupList)) {
            carGroupList = carGroupList.stream().filter(f -> StringUtil.isNotEmpty(f.getParkingLotName()) && StringUtil.isNotEmpty(f.getId()) && StringUtil.isNotEmpty(f.getGroupName())).collect(Collectors.toList());
            //车辆组名称-id
            groupNameAndIdMap = carGroupList.stream().collect(Collectors.toMap(f -> f.getParkingLotName().concat(">").concat(f.getGroupName()), f -> f.getId()));
        }

        Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);

        // Person IDs already stored in the database, looked up once for the whole file. Only rows
        // whose ID is absent here are checked against the user's function permissions, and only
        // IDs present here become repeat records.
        List<String> excelPersonIds = rowList.stream().map(p -> p[3]).filter(p -> StringUtil.isNotEmpty(p)).collect(Collectors.toList());
        //本地数据库已存在的人员id
        Set<String> dbPersonIdsSet = new HashSet<>();

        if (CollectionUtils.isNotEmpty(excelPersonIds)) {
            List<String> idWithPersonIds = personDao.getIdWithPersonIds(excelPersonIds);
            if (CollectionUtils.isNotEmpty(idWithPersonIds)) {
                dbPersonIdsSet.addAll(idWithPersonIds);
            }
        }

        List<PersonRepeat> repeatList = new ArrayList<>();

        for (int i = 0; i < rowList.size(); i++) {
            row = rowList.get(i);
            // A row needs all 59 columns, indexes 0 to 58, read in the fixed order below.
            if (row == null || row.length < 59) {
                this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.format.error", locale));
                continue;
            }
            if (validNullRow(row)) {
                this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.format.error", locale));
                continue;
            }

            // Once set, every remaining well-formed row fails with the maximum count message.
            if (allFailFlag) {
                this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.max.num", locale));
                continue;
            }

            // index advances by one per column, so inserting or removing a read shifts every later
            // column.
            int index = 0;

            String firstName = StringUtils.trimToEmpty(row[index++]);

            String facePicture = row[index++];
            String facePicture2 = row[index++];
            String personIdStr = row[index++];

            String personGroupName = row[index++];
            Integer gender = this.generateGender(row[index++], locale);
            String tel = row[index++];
            String email = row[index++];
            String remark = row[index++];

            String nikeName = row[index++];
            String address = row[index++];
            String idType = this.generateIdType(row[index++], locale);
            String idNo = row[index++];
            String birthday = row[index++];
            String nationalityId = this.generateNationalityId(row[index++], locale);
            String company = row[index++];
            String department = row[index++];
            String position = row[index++];
            String card1 = PersonUtil.formatCardNo(row[index++]);
            String card2 = PersonUtil.formatCardNo(row[index++]);
            String card3 = PersonUtil.formatCardNo(row[index++]);
            String card4 = PersonUtil.formatCardNo(row[index++]);
            String card5 = PersonUtil.formatCardNo(row[index++]);
            String duressCard = getCardByPositionName(row[index++], 2, card1, card2, card3, card4, card5);//胁迫卡
            String fingerprint1Name = row[index++];
            String fingerprint1 = row[index++];
            String fingerprint2Name = row[index++];
            String fingerprint2 = row[index++];
            String fingerprint3Name = row[index++];
            String fingerprint3 = row[index++];
            //胁迫指纹
            String duressFingerprint = getFingerprintByPositionName(row[index++], fingerprint1, fingerprint2, fingerprint3);
            String palmVeinPicture1 = row[index++];
            String palmVeinPicture2 = row[index++];
            String palmVeinPicture3 = row[index++];
            String palmVeinPicture4 = row[index++];
            String combinationPassword = row[index++];
            String vehicle1PlateNo = row[index++];
            String vehicle1Brand = this.generateVehicleBrand(row[index++], locale);
            String vehicle1Color = this.generateVehicleColor(row[index++], locale);
            String vehicle1EntranceGroups = row[index++];
            String vehicle1EntranceValidity = row[index++];

            String vehicle2PlateNo = row[index++];
            String vehicle2Brand = this.generateVehicleBrand(row[index++], locale);
            String vehicle2Color = this.generateVehicleColor(row[index++], locale);
            String vehicle2EntranceGroups = row[index++];
            String vehicle2EntranceValidity = row[index++];

            // 第三辆车
            String vehicle3PlateNo = row[index++];
            String vehicle3Brand = this.generateVehicleBrand(row[index++], locale);
            String vehicle3Color = this.generateVehicleColor(row[index++], locale);
            String vehicle3EntranceGroups = row[index++];
            String vehicle3EntranceValidity = row[index++];

            String roomNumber = row[index++];

            String isHouseholder = row[index++];

            Integer personType = this.generatePersonType(row[index++], locale);
            // 起始日期时间
            String initTimeStr = row[index++];
            // 失效日期时间
            String expireTimeStr = row[index++];

            // 权限规则
            String ruleNames = row[index++];
            // 人脸监测
            String faceComparisonGroup = row[index++];
            //最大车位数
            String parkingSpaceCount = row[index++];

            // A null result marks an unparsable time.
            Long initSecond = parseMilliTimestamp2SecTime(initTimeStr, true);
            Long expireSecond = parseMilliTimestamp2SecTime(expireTimeStr, false);

            // Each check rejects a new person whose row fills columns the user may not maintain.
            // Rows for stored persons skip these checks.
            if (!dbPersonIdsSet.contains(personIdStr)) {
                if (!functions.contains(BuzFunAuthEnum.PERSON_CREDENTIAL_MAINTENANCE.getFunctionPointCode())
                        && (StringUtil.isNotEmpty(card1) || StringUtil.isNotEmpty(card2) || StringUtil.isNotEmpty(card3) || StringUtil.isNotEmpty(card4) || StringUtil.isNotEmpty(card5)
                        || StringUtil.isNotEmpty(fingerprint1) || StringUtil.isNotEmpty(fingerprint2) || StringUtil.isNotEmpty(fingerprint3)
                        || StringUtil.isNotEmpty(combinationPassword))) {
                    this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.credential.maintenance.error", locale));
                    continue;
                }
                if (!functions.contains(BuzFunAuthEnum.PERSON_VEHICLE_MAINTENANCE.getFunctionPointCode())
                        && (StringUtil.isNotEmpty(vehicle1PlateNo) || StringUtil.isNotEmpty(vehicle2PlateNo) || StringUtil.isNotEmpty(vehicle3PlateNo))) {
                    this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.maintenance.error", locale));
                    continue;
                }
                if (!functions.contains(BuzFunAuthEnum.PERSON_VISUAL_INTERCOM_MAINTENANCE.getFunctionPointCode())
                        && (StringUtil.isNotEmpty(roomNumber) || StringUtil.isNotEmpty(isHouseholder))) {
                    this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.visual.intercom.maintenance.error", locale));
                    continue;
                }
                if (!functions.contains(BuzFunAuthEnum.PERSON_ACCESS_CONTROL_MAINTENANCE.getFunctionPointCode())
                        && (StringUtil.isNotEmpty(ruleNames) || StringUtil.isNotEmpty(initTimeStr) || StringUtil.isNotEmpty(expireTimeStr))) {
                    this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.access.control.maintenance.error", locale));
                    continue;
                }
                if (!functions.contains(BuzFunAuthEnum.PERSON_FACE_MONITOR_MAINTENANCE.getFunctionPointCode())
                        && StringUtil.isNotEmpty(faceComparisonGroup)) {
                    this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.face.monitor.maintenance.error", locale));
                    continue;
                }
                if (!functions.contains(BuzFunAuthEnum.PERSON_PARKING_LOT_MAINTENANCE.getFunctionPointCode())
                        && (StringUtil.isNotEmpty(vehicle1EntranceGroups) || StringUtil.isNotEmpty(vehicle2EntranceGroups) || StringUtil.isNotEmpty(vehicle3EntranceGroups) || StringUtil.isNotEmpty(parkingSpaceCount))) {
                    this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.parking.lot.maintenance.error", locale));
                    continue;
                }
            }

            // Both times are required. Start may equal end but not exceed it.
            if (initSecond == null || expireSecond == null || initSecond > expireSecond) {
                this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.time.date.format.error", locale));
                continue;
            }

            String reason = "";

            if (StringUtil.isEmpty(firstName)) {
                this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.name.format.error", locale));
                continue;
            } else if (firstName.length() > 127) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale),
                        i18nUtil.getMessage("ac.person.name", locale), "127");
                this.copyPersonData(failedDataList, row, reason);
                continue;
            } else if (!Pattern.compile("[^\\<\\>]{1,127}$|(^$)").matcher(firstName).matches()){
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.name", locale), "<>");
                this.copyPersonData(failedDataList, row, reason);
                continue;
            }

            // 仅填写第二张照片时，将其作为第一张
            if (StringUtil.isEmpty(facePicture) && !StringUtil.isEmpty(facePicture2)) {
                facePicture = facePicture2;
                facePicture2 = null;
            }

            PersonXo personXo = new PersonXo();
            PersonBaseInfoXo baseInfo = new PersonBaseInfoXo();
            PersonExtensionInfoXo extensionInfo = new PersonExtensionInfoXo();
            PersonResidentInfoXo residentInfo = new PersonResidentInfoXo();
            PersonAuthenticationInfoXo authenticationInfo = new PersonAuthenticationInfoXo();
            PersonAccessInfoXo accessInfo = new PersonAccessInfoXo();
            PersonFaceComparisonInfoXo faceComparisonInfo = new PersonFaceComparisonInfoXo();
            PersonEntranceInfoXo entranceInfo = new PersonEntranceInfoXo();

            personXo.setBaseInfo(baseInfo);
            personXo.setExtensionInfo(extensionInfo);
            personXo.setResidentInfo(residentInfo);
            personXo.setAuthenticationInfo(authenticationInfo);
            personXo.setAccessInfo(accessInfo);
            personXo.setFaceComparisonInfo(faceComparisonInfo);
            personXo.setEntranceInfo(entranceInfo);

            // A false result drops the row without further handling here.
            boolean flag = this.validateDSSRowData(row, failedDataList, picDir, locale, personXo, cardNoSet, fingerSet, roomNumberMap, checkNorFirstHouseHolderMap, parkingLotNameAndIdMap, groupNameAndIdMap, idNoMap);
            if (flag) {

                if (!StringUtils.isEmpty(personIdStr)) {
                    if (!this.checkPersonIdFormat(personIdStr)) {
                        this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.id.error", locale));
                        continue;
                    }
                    // When checkPersonIdExist returns false, the ID is treated as already taken.
                    // If the database also holds it, the row becomes a repeat record instead of a
                    // new person. ImportPersonsTask.repeatIdSet is static, so an ID is queued at
                    // most once across all rows and calls that share it.
                    if (!this.checkPersonIdExist(personIdStr)) {
                        if (dbPersonIdsSet.contains(personIdStr)) {
                            if (!ImportPersonsTask.repeatIdSet.contains(personIdStr)) {

                                ImportPersonsTask.repeatIdSet.add(personIdStr);

                                PersonRepeat repeat = PersonRepeat.convertFromExcelData(ImportPersonsTask.getSession(), firstName, facePicture, facePicture2, personIdStr, personGroupName,
                                        gender, tel, email, remark, nikeName, address, idType, idNo, birthday, nationalityId, company, department, position, card1, card2, card3, card4,
                                        card5, duressCard, fingerprint1Name, fingerprint1, fingerprint2Name, fingerprint2, fingerprint3Name, fingerprint3, duressFingerprint,
                                        palmVeinPicture1, palmVeinPicture2, palmVeinPicture3, palmVeinPicture4, combinationPassword, vehicle1PlateNo, vehicle1Brand, vehicle1Color,
                                        vehicle1EntranceGroups, vehicle1EntranceValidity, vehicle2PlateNo, vehicle2Brand, vehicle2Color, vehicle2EntranceGroups, vehicle2EntranceValidity,
                                        vehicle3PlateNo, vehicle3Brand, vehicle3Color, vehicle3EntranceGroups, vehicle3EntranceValidity, roomNumber, isHouseholder, personType,
                                        initSecond, expireSecond, ruleNames, faceComparisonGroup, parkingSpaceCount, picDir);

                                repeatList.add(repeat);
                            }
                            continue;
                        } else {
                            // The ID is taken only in the cache, so the stale cache entry is
                            // dropped and the row continues as a new person.
                            logger.info("ImportPersonTask: the person exist in redis,but not exist in db, clean redis!personId:" + personIdStr);
                            personCache.remove(personIdStr);
                        }
                    } else {
                        // This ID is not reported as taken, but an earlier row in this file
                        // already claimed it. The second occurrence is queued once as a repeat,
                        // and further occurrences are skipped silently.
                        if (mayUseIdList.contains(personIdStr)) {
                            if (ImportPersonsTask.repeatIdSet.contains(personIdStr)) {
                                continue;
                            }
                            ImportPersonsTask.repeatIdSet.add(personIdStr);

                            PersonRepeat repeat = PersonRepeat.convertFromExcelData(ImportPersonsTask.getSession(), firstName, facePicture, facePicture2, personIdStr, personGroupName,
                                    gender, tel, email, remark, nikeName, address, idType, idNo, birthday, nationalityId, company, department, position, card1, card2, card3, card4,
                                    card5, duressCard, fingerprint1Name, fingerprint1, fingerprint2Name, fingerprint2, fingerprint3Name, fingerprint3, duressFingerprint,
                                    palmVeinPicture1, palmVeinPicture2, palmVeinPicture3, palmVeinPicture4, combinationPassword, vehicle1PlateNo, vehicle1Brand, vehicle1Color,
                                    vehicle1EntranceGroups, vehicle1EntranceValidity, vehicle2PlateNo, vehicle2Brand, vehicle2Color, vehicle2EntranceGroups, vehicle2EntranceValidity,
                                    vehicle3PlateNo, vehicle3Brand, vehicle3Color, vehicle3EntranceGroups, vehicle3EntranceValidity, roomNumber, isHouseholder, personType,
                                    initSecond, expireSecond, ruleNames, faceComparisonGroup, parkingSpaceCount, picDir);
                            repeatList.add(repeat);
                            continue;
                        }
                        mayUseIdList.add(personIdStr);
                    }
                } else {
                    // Rows without an ID take the next pre-generated ID in row order.
                    personIdStr = canUseIds.get(canUserIdsUsedIndex++);
                }


                // 身份证校验
                if (!PersonIdTypeEnum.OTHER.getStrCode().equals(idType) && StringUtil.isNotEmpty(idNo)) {
                    boolean idNoRepeatFlag = false;

                    Set<String> idNoSet = new HashSet<>();
                    if (idNoMap.containsKey(idType)) {
                        // A number seen earlier in the file for the same ID type counts as a
                        // repeat.
                        if (idNoMap.get(idType).contains(idNo)) {
                            idNoRepeatFlag = true;
                        }
                        idNoSet = idNoMap.get(idType);
                        idNoSet.add(idNo);
                        idNoMap.put(idType, idNoSet);
                    } else {
                        idNoSet.add(idNo);
                        idNoMap.put(idType, idNoSet);
                    }

                    // Stored ID numbers are compared as ciphertext. The lookup matches only
                    // because the same key and IV always give the same AES-CBC output for the same
                    // input.
                    String encryptIdNo = EncryptionUtils.encryptByAesCbc(idNo, AesUtil.getAesKeyWithCache(), AesUtil.getAesKeyCV());
                    // idType must be a numeric string here, or parseInt throws and ends the whole
                    // import.
                    List<String> personIds = personDao.findByIdNo(encryptIdNo, Integer.parseInt(idType));

                    // 查出的personIds中不应该包含新增的personIdStr
                    personIds.remove(personIdStr);
                    if (CollectionUtils.isNotEmpty(personIds) && personIds.size() >= 1) {
                        idNoRepeatFlag = true;
                    }

                    if (idNoRepeatFlag) {
                        this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.id.no.repeat", locale));
                        continue;
                    }

                    personXo.getExtensionInfo().setEncryptIdNoByHand(encryptIdNo);
                }


                // base info
                baseInfo.setSource("0");

                baseInfo.setPersonId(personIdStr);

                baseInfo.setLastName("");
                baseInfo.setFirstName(firstName);
                baseInfo.setGender(gender + "");
                // 邮箱唯一性校验
                if (StringUtils.isNotEmpty(email)) {
                    boolean emailRepeatFlag = false;

                    if (emailSet.contains(email)) {
                        emailRepeatFlag = true;
                    } else {
                        emailSet.add(email);
                    }

                    // Same ciphertext comparison as for ID numbers. The email is also kept in
                    // emailSet even when this row fails later, so later rows with the same address
                    // are rejected.
                    String encryptIdEmail = EncryptionUtils.encryptByAesCbc(email, AesUtil.getAesKeyWithCache(), AesUtil.getAesKeyCV());
                    List<String> personIds = personService.getPersonByEmail(encryptIdEmail);

                    // 查出的personIds中不应该包含新增的personIdStr
                    personIds.remove(personIdStr);
                    if (CollectionUtils.isNotEmpty(personIds) && personIds.size() >= 1) {
                        emailRepeatFlag = true;
                    }

                    if (emailRepeatFlag) {
                        this.copyPersonData(failedDataList, row, i18nUtil.getMessage("person.email.exist", locale));
                        continue;
                    }
                }

                baseInfo.setEmail(email == null ? "" : email);
                baseInfo.setTel(tel == null ? "" : tel);
                baseInfo.setRemark(remark == null ? "" : remark);

                // 人脸照片信息
                AtomicLong imageSize = new AtomicLong();
                // 人像照
                String personPicPath = "";
                // 人脸照
                String facePicPath = "";
                if (facePicture != null && facePicture2 != null) {
                    personPicPath = this.uploadPersonPicGetPath(personIdStr, facePicture, picDir, failedDataList, row, locale, imageSize);
                    facePicPath = this.uploadFacePicGetPath(personIdStr, facePicture2, picDir, failedDataList, row, locale);

                    // If either picture fails, the row is dropped. Any pending repeat record with
                    // this ID is also removed from the repeat queue.
                    if (personPicPath == null || facePicPath == null) {
                        ImportPersonsTask.repeatIdSet.remove(personIdStr);
                        final String personIdForFilter = personIdStr;
                        repeatList = repeatList.stream().filter(p -> !personIdForFilter.equals(p.getPersonId())).collect(Collectors.toList());

                        continue;
                    }
                }
                // Exactly one picture was given, and it is stored as the person picture with no
                // face picture.
                if (facePicture != null && facePicture2 == null || facePicture == null && facePicture2 != null) {
                    if (StringUtils.isEmpty(personIdStr)) {
                        personPicPath = this.uploadPersonPicGetPath(canUseIds.get(canUserIdsUsedIndex++), facePicture, picDir, failedDataList, row, locale, imageSize);
                    } else {
                        personPicPath = this.uploadPersonPicGetPath(personIdStr, facePicture, picDir, failedDataList, row, locale, imageSize);
                    }
                    if (personPicPath == null) {
                        ImportPersonsTask.repeatIdSet.remove(personIdStr);

                        final String personIdForFilter = personIdStr;
                        repeatList = repeatList.stream().filter(p -> !personIdForFilter.equals(p.getPersonId())).collect(Collectors.toList());

                        continue;
                    }
                }

                baseInfo.setImageSize(imageSize.get());
                baseInfo.setFacePictures(this.generatePictureList(personPicPath, facePicPath));

                // 掌静脉信息，共4张（1/2为左手，3/4为右手），分别为白光和红光
                String palmVeinPicturePath1 = this.getUploadPalmVeinPic(personIdStr, palmVeinPicture1, picDir,
                        failedDataList, row, locale, imageSize, PalmTypeEnum.LEFT_PALM.getCode(),
                        PalmStyleEnum.WHITE_LIGHT.getCode());
                String palmVeinPicturePath2 = this.getUploadPalmVeinPic(personIdStr, palmVeinPicture2, picDir,
                        failedDataList, row, locale, imageSize, PalmTypeEnum.LEFT_PALM.getCode(),
                        PalmStyleEnum.RED_LIGHT.getCode());
                String palmVeinPicturePath3 = this.getUploadPalmVeinPic(personIdStr, palmVeinPicture3, picDir,
                        failedDataList, row, locale, imageSize, PalmTypeEnum.RIGHT_PALM.getCode(),
                        PalmStyleEnum.WHITE_LIGHT.getCode());
                String palmVeinPicturePath4 = this.getUploadPalmVeinPic(personIdStr, palmVeinPicture4, picDir,
                        failedDataList, row, locale, imageSize, PalmTypeEnum.RIGHT_PALM.getCode(),
                        PalmStyleEnum.RED_LIGHT.getCode());


                // extension info
                extensionInfo.setNickName(nikeName == null ? "" : nikeName);
                extensionInfo.setAddress(address == null ? "" : address);
                extensionInfo.setIdType(idType == null ? "6" : idType);
                extensionInfo.setIdNo(idNo == null ? "" : idNo);
                extensionInfo.setNationalityId(nationalityId);
                extensionInfo.setBirthday(birthday == null ? "" : birthday);
                extensionInfo.setCompanyName(company == null ? "" : company);
                extensionInfo.setDepartment(department == null ? "" : department);
                extensionInfo.setPosition(position == null ? "" : position);


                // resident info
                residentInfo.setSipId(roomNumber);
                // 是否户主
                residentInfo.setHouseHolder((StringUtils.isEmpty(isHouseholder) || isHouseholder.equals("否") || isHouseholder.equals("No")) ? "0" : "1");


                // authentication info
                authenticationInfo.setCombinationPasswordChanged("0");
                authenticationInfo.setUnlockingPasswordChanged("0");
                authenticationInfo.setStartTime(initSecond + "");
                authenticationInfo.setEndTime(expireSecond + "");
                authenticationInfo.setCombinationPassword(PasswordUtil.getAesPassword(this.changeObject2String(combinationPassword)));
                // 开锁密码
                authenticationInfo.setUnlockingPassword("");
                authenticationInfo.setCards(this.generateCardList(Arrays.asList(card1, card2, card3, card4, card5), null, duressCard));
                authenticationInfo.setFingerprints(this.generateFingerprintList(Arrays.asList(fingerprint1, fingerprint2, fingerprint3),
                        Arrays.asList(fingerprint1Name, fingerprint2Name, fingerprint3Name), duressFingerprint, locale));
                authenticationInfo.setPalmVeins(this.generatePalmVeinList(palmVeinPicturePath1, palmVeinPicturePath2, palmVeinPicturePath3, palmVeinPicturePath4));


                // access info
                if (personType == null) {
                    accessInfo.setAccessGroupIds(new ArrayList<>(0));
                    accessInfo.setAccessType("0");
                    accessInfo.setEnableAccessGroup("0");
                } else {
                    accessInfo.setEnableAccessGroup("1");
                    accessInfo.setAccessType(personType + "");
                }
                accessInfo.setGuestUseTimes(personType != null && personType == 2 ? "200" : "0");
                accessInfo.setAllowLoginDevice("0");

                // face comparison info
                if (CollectionUtils.isEmpty(faceComparisonInfo.getFaceComparisonGroupIds())) {
                    faceComparisonInfo.setEnableFaceComparisonGroup("0");
                    faceComparisonInfo.setFaceComparisonGroupId("");
                } else {
                    faceComparisonInfo.setEnableFaceComparisonGroup("1");
                }

                // personXos and saveRowList are appended together, so the same index refers to the
                // same person in both.
                personXos.add(personXo);
                saveRowList.add(row);
            }
        }

        // Repeat records are written in one batch after all rows are processed, and only if any
        // exist.
        if (CollectionUtils.isNotEmpty(repeatList)) {
            repeatService.batchInsert(repeatList);
        }
    }

    /**
     * Reverses the static import counters for one person. Each vehicle lowers addVehicleNum by
     * one. Each "4" entry lowers blockVehicleNum by one, duplicates included.
     */
    private void rollbackVehicleNum(PersonEntranceInfoXo personEntranceInfoXo) {
        if(personEntranceInfoXo == null) {
            return;
        }
        if(!CollectionUtils.isEmpty(personEntranceInfoXo.getVehicles())) {
            ImportPersonsTask.addVehicleNum -= personEntranceInfoXo.getVehicles().size();
            for(PersonEntranceInfoXo.VehicleXo vehicleXo:personEntranceInfoXo.getVehicles() ) {
                List<String> entranceGroupIds = vehicleXo.getEntranceGroupIds();
                if(!CollectionUtils.isEmpty(entranceGroupIds)) {
                    for (String entranceGroupId:entranceGroupIds) {
                        if("4".equals(entranceGroupId)) {
                            ImportPersonsTask.blockVehicleNum--;
                        }
                    }
                }
            }
        }
    }

    /**
     * With no position name, position 1 takes the first non-empty of card1..card5 and position 2
     * gets "". Otherwise digits are tested 1 to 5 in turn, so a name holding several digits picks
     * the lowest, e.g. "card12" gives card1.
     */
    private String getCardByPositionName(String cardPositionName, int position, String card1,String card2,String card3,String card4,String card5) {
        if (StringUtil.isEmpty(cardPositionName) && position == 1) {
            if (!StringUtil.isEmpty(card1)) {
                return card1;
            }
            if (!StringUtil.isEmpty(card2)) {
                return card2;
            }
            if (!StringUtil.isEmpty(card3)) {
                return card3;
            }
            if (!StringUtil.isEmpty(card4)) {
                return card4;
            }
            if (!StringUtil.isEmpty(card5)) {
                return card5;
            }
            return "";
        } else if (StringUtil.isEmpty(cardPositionName) && position == 2) {
            return "";
        } else {
            if (cardPositionName.contains("1")) {
                return !StringUtil.isEmpty(card1) ? card1 : "";
            } else if (cardPositionName.contains("2")) {
                return !StringUtil.isEmpty(card2) ? card2 : "";
            } else if (cardPositionName.contains("3")) {
                return !StringUtil.isEmpty(card3) ? card3 : "";
            } else if (cardPositionName.contains("4")) {
                return !StringUtil.isEmpty(card4) ? card4 : "";
            } else if (cardPositionName.contains("5")) {
                return !StringUtil.isEmpty(card5) ? card5 : "";
            }
            return "";
        }
    }

    /**
     * Digits are tested 1 to 3 in turn, so the lowest digit in the name wins. A null or empty name
     * gives "".
     */
    private String getFingerprintByPositionName(String fingerprintPositionName, String fingerprint1,String fingerprint2,String fingerprint3) {
        if (!StringUtil.isEmpty(fingerprintPositionName)) {
            if (fingerprintPositionName.contains("1")) {
                return !StringUtil.isEmpty(fingerprint1) ? fingerprint1 : "";
            } else if (fingerprintPositionName.contains("2")) {
                return !StringUtil.isEmpty(fingerprint2) ? fingerprint2 : "";
            } else if (fingerprintPositionName.contains("3")) {
                return !StringUtil.isEmpty(fingerprint3) ? fingerprint3 : "";
            }
            return "";
        } else {
            return "";
        }
    }

    private void copyPersonData(List<List<String>> dataList, String row[], String reason) {
        if (null == dataList || null == row) {
            return;
        }
        List<String> data = new ArrayList<>();

        for (int i=0; i<row.length; i++) {
            String v = row[i];
            if (StringUtils.isEmpty(v)) {
                data.add("");
            } else {
                // Only columns 54 and 55 holding 10 to 13 digits are treated as epoch
                // milliseconds. They are rewritten in the client time zone so the exported row is
                // readable.
                if ((i == 54 || i == 55) && Pattern.matches("^\\d{10,13}$", v)) {
                    String timeStr = DateTimeFormatUtil.defaultDateTimeFormatToString(new Date(Long.parseLong(v)), ImportPersonsTask.getClientTimeZone().getID());
                    data.add(timeStr);
                } else {
                    data.add(v);
                }
            }
        }

        // The reason becomes the last column, so each output row has row.length + 1 cells. Null
        // and empty cells become "".
        data.add(reason);
        dataList.add(data);
    }


    /**
     * True for a null or zero-length array, or when every cell is null or empty.
     */
    public static boolean validNullRow(String row[]) {
        if (row == null || row.length == 0)
            return true;
        boolean flag = true;
        for (int i = 0; i < row.length; i++) {
            if (StringUtils.isNotEmpty(row[i])) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * Text is compared with localized labels for the given locale. Unknown and unmatched text both
     * give 0.
     */
    private Integer generateGender(String gender, Locale locale){
        if (i18nUtil.getMessage("ac.person.gender.unknown", locale).equals(gender)){
            return 0;
        }else if (i18nUtil.getMessage("ac.perosn.gender.male", locale).equals(gender)){
            return 1;
        }else if (i18nUtil.getMessage("ac.perosn.gender.female", locale).equals(gender)){
            return 2;
        }else {
            return 0;
        }
    }

    private String generateNationalityId(String nationalityId, Locale locale){
        // The static map is filled once, with the locale of the first caller. Later calls match
        // names against that locale's entries. An empty dictionary result is reloaded on every
        // call.
        if (ImportPersonsTask.countryNameCodeMap.keySet().size() == 0){
            //初始化map对象
            ImportPersonsTask.countryNameCodeMap = getAvailableNameCodeMap(com.lanlavo.commons.constants.Constants.DICT_TYPE_NATIONALITY, locale);
        }
        if (ImportPersonsTask.countryNameCodeMap.get(nationalityId) != null){
            return ImportPersonsTask.countryNameCodeMap.get(nationalityId);
        }
        // Any name not in the map falls back to code "9999".
        return "9999";
    }

    private String generateNationalityIdName(String nationalityId, Map<String, String> countryIdNameMap){
        String name = countryIdNameMap.get(nationalityId);
        if(name != null) {
            return name;
        }else {
            // Unknown ids fall back to the name stored under "9999". The result is null if that
            // entry is absent too.
            return countryIdNameMap.get("9999");
        }
    }

    private String generateVehicleBrand(String vehicleBrand, Locale locale){
        if (ImportPersonsTask.vehicleBrandNameCodeMap.keySet().size() == 0){
            //初始化map对象
            ImportPersonsTask.vehicleBrandNameCodeMap = getAvailableNameCodeMap(com.lanlavo.commons.constants.Constants.DICT_CAR_BRAND, locale);
        }
        if (ImportPersonsTask.vehicleBrandNameCodeMap.get(vehicleBrand) != null){
            return ImportPersonsTask.vehicleBrandNameCodeMap.get(vehicleBrand);
        }
        // Unmatched brands map to "-1".
        return "-1";
    }

    private String generateVehicleColor(String vehicleColor, Locale locale){
        if (ImportPersonsTask.vehicleColorNameCodeMap.keySet().size() == 0){
            //初始化map对象
            ImportPersonsTask.vehicleColorNameCodeMap = getAvailableNameCodeMap(com.lanlavo.commons.constants.Constants.DICT_CAR_COLOR, locale);
        }
        if (ImportPersonsTask.vehicleColorNameCodeMap.get(vehicleColor) != null){
            return ImportPersonsTask.vehicleColorNameCodeMap.get(vehicleColor);
        }
        // Unmatched colours map to "100".
        return "100";
    }


    private String generateIdType(String idType, Locale locale){
        if (i18nUtil.getMessage("ac.perosn.idType.idCard", locale).equals(idType)){
            return "0";
        }else if (i18nUtil.getMessage("ac.perosn.idType.officeId", locale).equals(idType)){
            return "1";
        }else if (i18nUtil.getMessage("ac.perosn.idType.studentId", locale).equals(idType)){
            return "2";
        }else if (i18nUtil.getMessage("ac.perosn.idType.driverLicense", locale).equals(idType)){
            return "3";
        }else if (i18nUtil.getMessage("ac.perosn.idType.passPort", locale).equals(idType)){
            return "4";
        }else if (i18nUtil.getMessage("ac.perosn.idType.rfc", locale).equals(idType)){
            return "5";
        }else {
            // Any text matching no localized label, including null, maps to "6".
            return "6";
        }
    }

    /**
     * Empty input gives null, so the caller can tell "not given" apart from an unrecognised label,
     * which falls back to NORMAL.
     */
    private Integer generatePersonType(String property, Locale locale) {
        if(StringUtils.isEmpty(property)){
            return null;
        }

        Integer personType;
        if(i18nUtil.getMessage("ac.perosn.cardType.general", locale).equals(property)){
            personType = PersonType.NORMAL.getPersonType();
        }else if (i18nUtil.getMessage("ac.perosn.cardType.vip", locale).equals(property)){
            personType = PersonType.VIP.getPersonType();
        }else if (i18nUtil.getMessage("ac.perosn.cardType.guest",locale).equals(property)){
            personType = PersonType.GUEST.getPersonType();
        }else if (i18nUtil.getMessage("ac.perosn.cardType.patrol",locale).equals(property)){
            personType = PersonType.PATROL.getPersonType();
        }else if (i18nUtil.getMessage("ac.perosn.cardType.blockList",locale).equals(property)){
            personType = PersonType.BLOCKLIST.getPersonType();
        }else if (i18nUtil.getMessage("ac.perosn.cardType.special",locale).equals(property)){
            personType = PersonType.SPECIAL.getPersonType();
        }else {
            personType = PersonType.NORMAL.getPersonType();
        }
        return personType;
    }

    /**
     * 将日期字符串(毫秒时间戳或 yyyy-MM-dd HH:mm:ss / yyyy/MM/dd HH:mm:ss)转换为秒级时间戳
     * @param dateStr 日期字符串
     * @param isSet true 按开始时间处理(当天0点), false 按结束时间处理(当天23:59:59)
     * @return 秒级时间戳, 解析失败返回null
     */
    private Long parseMilliTimestamp2SecTime(String dateStr, boolean isSet){
        // One offset, taken at the current instant, is used for every conversion below, so a date
        // on the other side of a daylight-saving change is converted with today's offset.
        ZoneOffset zoneOffset = ZoneId.systemDefault().getRules().getOffset(Instant.now());
        //如果属性没有设置有效日期 ,开始时间设置为今天0点、结束时间设置为十年后当天23:59:59
        if (StringUtils.isEmpty(dateStr) && isSet) {
            return LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).toEpochSecond(zoneOffset);
        }else if(StringUtils.isEmpty(dateStr) && !isSet){
            return  LocalDateTime.now().plusYears(10L).withHour(23).withMinute(59).withSecond(59).toEpochSecond(zoneOffset);
        }else {
            //如果属性设置有效日期
            try {
                boolean matches = Pattern.matches("^[0-9]+$",dateStr);
                if (matches) {
                    long l = Long.parseLong(dateStr);
                    // All-digit input is read as milliseconds and floored to seconds, e.g.
                    // "1700000000123" gives 1700000000; results at or above 2145887999 are capped
                    // there. This branch keeps the time of day and ignores isSet.
                    l = (l / 1000) >= 2145887999L? 2145887999:(l / 1000);
                    // Converting out and back with the same offset returns l unchanged.
                    return LocalDateTime.ofEpochSecond(l, 0, zoneOffset).toEpochSecond(zoneOffset);
                } else {
                    // Any non-numeric text without "-" is parsed with the slash pattern. A parse
                    // failure in either pattern lands in the catch and yields null.
                    if (dateStr.contains("-")) {
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                        long l  = LocalDateTime.parse(dateStr, formatter).toEpochSecond(zoneOffset);
                        l = l >= 2145887999L? 2145887999L:l;
                        // The cap is applied before the time of day is moved to 00:00:00 or
                        // 23:59:59 of that same date.
                        return isSet ? LocalDateTime.ofEpochSecond(l, 0, zoneOffset).withHour(0).withMinute(0).withSecond(0).toEpochSecond(zoneOffset):
                                LocalDateTime.ofEpochSecond(l, 0, zoneOffset).withHour(23).withMinute(59).withSecond(59).toEpochSecond(zoneOffset);
                    } else {
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
                        long l  = LocalDateTime.parse(dateStr, formatter).toEpochSecond(zoneOffset);
                        l = l >= 2145887999L? 2145887999L:l;
                        return isSet ? LocalDateTime.ofEpochSecond(l, 0, zoneOffset).withHour(0).withMinute(0).withSecond(0).toEpochSecond(zoneOffset):
                                LocalDateTime.ofEpochSecond(l, 0, zoneOffset).withHour(23).withMinute(59).withSecond(59).toEpochSecond(zoneOffset);
                    }
                }
            }catch (Exception e){
                logger.error("String To Long Failed ! ", e);
                return null;
            }
        }
    }

    /**
     * Null or empty names count as length 0.
     */
    private int getNameLen(String name){
        int nameLen = 0;
        if (StringUtil.isNotEmpty(name)){
            nameLen = name.length();
        }
        return nameLen;
    }

    /**
     * Accepts 1 to 30 ASCII letters or digits only.
     */
    public Boolean checkPersonIdFormat(String personIdStr) {
        if(StringUtils.isEmpty(personIdStr)) {
            return Boolean.FALSE;
        }
        if(personIdStr.length() > 30 || !personIdStr.matches("[0-9a-zA-Z]+")) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Returns TRUE when the id has no entry in the person basic-info hash, and FALSE when one is
     * cached.
     */
    private Boolean checkPersonIdExist(String personIdStr) {
        Object o = redisUtil.hGet(CacheName.PERSON_ID_BASIC_INFO_CACHE.getName(), personIdStr);
        if(Objects.isNull(o)) {
            return Boolean.TRUE;
        }else {
            return Boolean.FALSE;
        }
    }

    /**
     * Resolves fileName inside picDir and returns null unless the canonical path lies strictly
     * below picDir. For example, "../a.jpg" or a link pointing outside resolves elsewhere and
     * gives null. Callers report a null result, or an IOException while resolving, as a missing
     * picture.
     */
    private static File resolvePictureFile(String picDir, String fileName) {
        File file = new File(picDir + File.separator + fileName);
        try {
            java.nio.file.Path base = new File(picDir + File.separator).getCanonicalFile().toPath();
            java.nio.file.Path target = file.getCanonicalFile().toPath();
            // The equals test catches names such as "" or "." that resolve to the directory
            // itself.
            if (!target.startsWith(base) || target.equals(base)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: copyPersonData records the row
     * with a localized reason in failedDataList, and the method returns false. Besides personXo,
     * this updates state shared across rows: cardNoSet, checkNorFirstHousrHolerMap, and the static
     * plate set and vehicle counters in ImportPersonsTask. The first row to claim a card, plate or
     * householder slot therefore wins.
     */
    private boolean validateDSSRowData(String[] row, List<List<String>> failedDataList, String picDir, Locale locale, PersonXo personXo,
                                       Set<String> cardNoSet, Set<String> fingerSet,
                                       Map<String, Integer> roomNumberMap, Map<String, String> checkNorFirstHousrHolerMap, Map<String, String> parkingLotNameAndIdMap, Map<String, String> groupNameAndIdMap, Map<String, Set<String>> idNoMap) {
        // Cells are read strictly by position, 59 of them from index 0 to 58. Inserting or
        // removing a template column shifts every later field, and a shorter row throws
        // ArrayIndexOutOfBoundsException.
        int index = 0;

        // Only the name is trimmed; every other cell is used as read.
        String pName = StringUtils.trimToEmpty(row[index++]);
        String facePicture = row[index++];
        String facePicture2 = row[index++];
        String personIdStr = row[index++];
        String personGroupName = row[index++];
        Integer gender = generateGender(row[index++], locale);
        String tel = row[index++];
        String email = row[index++];
        String remark = row[index++];
        String nikeName = row[index++];
        String address = row[index++];
        String idType = generateIdType(row[index++], locale);
        String idNo = row[index++];
        String birthday = row[index++];
        String nationalityId = generateNationalityId(row[index++], locale);
        String company = row[index++];
        String department = row[index++];
        String position = row[index++];
        String card1 = PersonUtil.formatCardNo(row[index++]);
        String card2 = PersonUtil.formatCardNo(row[index++]);
        String card3 = PersonUtil.formatCardNo(row[index++]);
        String card4 = PersonUtil.formatCardNo(row[index++]);
        String card5 = PersonUtil.formatCardNo(row[index++]);
        getCardByPositionName(row[index++], 2, card1, card2, card3, card4, card5);
        String fingerprint1Name = row[index++];
        String fingerprint1 = row[index++];
        String fingerprint2Name = row[index++];
        String fingerprint2 = row[index++];
        String fingerprint3Name = row[index++];
        String fingerprint3 = row[index++];
        getFingerprintByPositionName(row[index++], fingerprint1, fingerprint2, fingerprint3);
        String palmVeinPicture1 = row[index++];
        String palmVeinPicture2 = row[index++];
        String palmVeinPicture3 = row[index++];
        String palmVeinPicture4 = row[index++];
        String combinationPassword = row[index++];
        String vehicle1PlateNo = row[index++];
        String vehicle1Brand = generateVehicleBrand(row[index++], locale);
        String vehicle1Color = generateVehicleColor(row[index++], locale);
        String vehicle1EntranceGroups = row[index++];
        String vehicle1EntranceTimeStr = row[index++];
        String vehicle2PlateNo = row[index++];
        String vehicle2Brand = generateVehicleBrand(row[index++], locale);
        String vehicle2Color = generateVehicleColor(row[index++], locale);
        String vehicle2EntranceGroups = row[index++];
        String vehicle2EntranceTimeStr = row[index++];
        String vehicle3PlateNo = row[index++];
        String vehicle3Brand = generateVehicleBrand(row[index++], locale);
        String vehicle3Color = generateVehicleColor(row[index++], locale);
        String vehicle3EntranceGroups = row[index++];
        String vehicle3EntranceTimeStr = row[index++];
        String roomNumber = row[index++];
        String isHouseholder = row[index++];
        Integer personType = generatePersonType(row[index++], locale);
        String initTimeStr = row[index++];
        String expireTimeStr = row[index++];
        String ruleNames = row[index++];
        String faceComparisonGroup = row[index++];
        String parkingSpaceCount = row[index++];
        String reason = null;

        // A face picture goes through existence, jpg/jpeg, real image, size and pixel checks in
        // that order, so the first failing check decides the message.
        if (StringUtils.isNotEmpty(facePicture)) {
            File uploadFacePic = resolvePictureFile(picDir, facePicture);
            if (uploadFacePic == null || !uploadFacePic.exists()) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture.not.exist", locale));
                return false;
            }
            if (!FileUtil.checkFileFormats(uploadFacePic, "jpg") && !FileUtil.checkFileFormats(uploadFacePic, "jpeg")) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture.suffix.name.error", locale));
                return false;
            }
            if (!FileUtil.isImage(uploadFacePic)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture.not.image", locale));
                return false;
            }
            // 1024 * 100L = 102,400 bytes, so a face picture may be at most 100 KiB.
            if (uploadFacePic.length() > 1024 * 100L) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture.over.limit", locale));
                return false;
            }

            // The limits are read from configuration for each row and default to 540 wide and 1080
            // high.
            int maxWidth = ConfigReader.getInt("face.pixel.max.width", 540);
            int maxHeight = ConfigReader.getInt("face.pixel.max.height", 1080);
            if (!ImageValidatorUtils.isValidFacePixel(uploadFacePic, maxWidth, maxHeight)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.picture.pixel.invalid", locale));
                return false;
            }

        }

        // The second face picture follows the same rules with its own message keys.
        if (StringUtils.isNotEmpty(facePicture2)) {
            File uploadFacePic2 = resolvePictureFile(picDir, facePicture2);
            if (uploadFacePic2 == null || !uploadFacePic2.exists()) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture2.not.exist", locale));
                return false;
            }

            if (!FileUtil.checkFileFormats(uploadFacePic2, "jpg") && !FileUtil.checkFileFormats(uploadFacePic2, "jpeg")) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture2.suffix.name.error", locale));
                return false;
            }
            if (!FileUtil.isImage(uploadFacePic2)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture2.not.image", locale));
                return false;
            }
            if (uploadFacePic2.length() > 1024 * 100L) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture2.over.limit", locale));
                return false;
            }

            int maxWidth = ConfigReader.getInt("face.pixel.max.width", 540);
            int maxHeight = ConfigReader.getInt("face.pixel.max.height", 1080);
            if (!ImageValidatorUtils.isValidFacePixel(uploadFacePic2, maxWidth, maxHeight)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.picture.pixel.invalid", locale));
                return false;
            }
        }

        // Palm vein pictures get no pixel check and may be up to 1024 * 200L = 204,800 bytes. The
        // 200 passed into the message is that limit in KiB.
        if (StringUtils.isNotEmpty(palmVeinPicture1)) {
            File uploadPalmVein1 = resolvePictureFile(picDir, palmVeinPicture1);
            if (uploadPalmVein1 == null || !uploadPalmVein1.exists()) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture1.not.exist", locale));
                return false;
            }
            if (!FileUtil.checkFileFormats(uploadPalmVein1, "jpg") && !FileUtil.checkFileFormats(uploadPalmVein1, "jpeg")) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture1.suffix.name.error", locale));
                return false;
            }
            if (!FileUtil.isImage(uploadPalmVein1)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture1.not.image", locale));
                return false;
            }
            if (uploadPalmVein1.length() > 1024 * 200L) {
                copyPersonData(failedDataList, row, MessageFormat.format(i18nUtil.getMessage("ac.palm.vein.picture1.over.limit", locale), 200));
                return false;
            }
        }

        if (StringUtils.isNotEmpty(palmVeinPicture2)) {
            File uploadPalmVein2 = resolvePictureFile(picDir, palmVeinPicture2);
            if (uploadPalmVein2 == null || !uploadPalmVein2.exists()) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture2.not.exist", locale));
                return false;
            }
            if (!FileUtil.checkFileFormats(uploadPalmVein2, "jpg") && !FileUtil.checkFileFormats(uploadPalmVein2, "jpeg")) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture2.suffix.name.error", locale));
                return false;
            }
            if (!FileUtil.isImage(uploadPalmVein2)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture2.not.image", locale));
                return false;
            }
            if (uploadPalmVein2.length() > 1024 * 200L) {
                copyPersonData(failedDataList, row, MessageFormat.format(i18nUtil.getMessage("ac.palm.vein.picture2.over.limit", locale), 200));
                return false;
            }
        }

        if (StringUtils.isNotEmpty(palmVeinPicture3)) {
            File uploadPalmVein3 = resolvePictureFile(picDir, palmVeinPicture3);
            if (uploadPalmVein3 == null || !uploadPalmVein3.exists()) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture3.not.exist", locale));
                return false;
            }
            if (!FileUtil.checkFileFormats(uploadPalmVein3, "jpg") && !FileUtil.checkFileFormats(uploadPalmVein3, "jpeg")) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture3.suffix.name.error", locale));
                return false;
            }
            if (!FileUtil.isImage(uploadPalmVein3)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture3.not.image", locale));
                return false;
            }
            if (uploadPalmVein3.length() > 1024 * 200L) {
                copyPersonData(failedDataList, row, MessageFormat.format(i18nUtil.getMessage("ac.palm.vein.picture3.over.limit", locale), 200));
                return false;
            }
        }

        if (StringUtils.isNotEmpty(palmVeinPicture4)) {
            File uploadPalmVein4 = resolvePictureFile(picDir, palmVeinPicture4);
            if (uploadPalmVein4 == null || !uploadPalmVein4.exists()) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture4.not.exist", locale));
                return false;
            }
            if (!FileUtil.checkFileFormats(uploadPalmVein4, "jpg") && !FileUtil.checkFileFormats(uploadPalmVein4, "jpeg")) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture4.suffix.name.error", locale));
                return false;
            }
            if (!FileUtil.isImage(uploadPalmVein4)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture4.not.image", locale));
                return false;
            }
            if (uploadPalmVein4.length() > 1024 * 200L) {
                copyPersonData(failedDataList, row, MessageFormat.format(i18nUtil.getMessage("ac.palm.vein.picture4.over.limit", locale), 200));
                return false;
            }
        }

        if (email != null && (email.length() > 50 || !Pattern.compile("(?!.*@.*@)(?!.*?[.]{2})(^(?!.*[><]).*)(?!.*(\\.@|@\\.))(^[^.][\\S]*@[\\S]*\\.[\\S]*[^.]$)|(^$)").matcher(email).matches())) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.email.format.error", locale));
            return false;
        }

        // An empty value passes. Otherwise only digits, "-" and "+" are allowed, up to 20
        // characters: "+12-345" passes, and "123 456" fails on the space.
        if (tel != null && (tel.length() > 20 || !Pattern.compile("^[\\-\\d\\+]+$|(^$)").matcher(tel).matches())) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.tel.format.error", locale));
            return false;
        }

        if (!StringUtil.isEmpty(remark)) {
            // The length is checked before the pattern, so an overlong text gets the length
            // message; the pattern then only rejects "<" and ">".
            if (remark.length() > 255) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.remark", locale), "255");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
            if (!Pattern.compile("[^\\<\\>]{1,255}$|(^$)").matcher(remark).matches()) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.remark", locale), "<>");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        //人员类型2不支持导入
        if (null != personType && personType == 2) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.type.error", locale));
            return false;
        }

        if (!StringUtil.isEmpty(nikeName)) {
            if (nikeName.length() > 255) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.nickName", locale), "255");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
            if (!Pattern.compile("[^\\<\\>]{1,255}$|(^$)").matcher(nikeName).matches()) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.nickName", locale), "<>");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        if (!StringUtil.isEmpty(address)) {
            if (address.length() > 255) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.address", locale), "255");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
            // This pattern has no length bound of its own; the 255 limit comes from the check
            // above.
            if (!Pattern.compile("[^\\<\\>]+").matcher(address).matches()) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.address", locale), "<>");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        // ID numbers are capped at 50 characters and may not contain "<" or ">".
        if (!StringUtil.isEmpty(idNo)) {
            if (idNo.length() > 50) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.idNumber", locale), "50");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
            if (!Pattern.compile("[^\\<\\>]{1,50}$|(^$)").matcher(idNo).matches()) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.idNumber", locale), "<>");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        // A birthday must be exactly yyyy-MM-dd. The pattern guarantees that the substrings parsed
        // below hold only digits.
        if (!StringUtil.isEmpty(birthday)) {
            //正则表达式判断
            if (!Pattern.compile("^\\d{4}-\\d{2}-\\d{2}").matcher(birthday).matches()) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.birthday.format.error", locale));
                return false;
            }
            //年月日判断
            int year = Integer.parseInt(birthday.substring(0, 4));
            int month = Integer.parseInt(birthday.substring(5, 7));
            int day = Integer.parseInt(birthday.substring(8, 10));

            // Years 1900 and 2100 themselves are rejected, leaving 1901 to 2099.
            if (year <= 1900 || year >= 2100 || month < 0 || month > 12 || day < 0 || day > 31) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.birthday.format.error", locale));
                return false;
            }

            // Within 1901 to 2099 the divisible-by-four test matches the Gregorian rule, because
            // 2000 is the only century year in range and it is a leap year. So 2000-02-29 passes
            // and 2001-02-29 fails.
            if (year % 4 == 0) {  //判断是否为闰年
                if (month == 2 && day > 29) {   //如果月份为2就只有29天
                    copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.birthday.format.error", locale));
                    return false;
                }
            } else {
                if (month == 2 && day > 28) {
                    copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.birthday.format.error", locale));
                    return false;
                }
            }

            //判断是否是30天
            List<Integer> thirtyDay = new ArrayList<>(Arrays.asList(4, 6, 9, 11));
            List<Integer> thirtyOneDay = new ArrayList<>(Arrays.asList(1, 3, 5, 7, 8, 10, 12));

            // April, June, September and November stop at 30, so 2023-04-31 is rejected.
            if (thirtyDay.contains(month) && day > 30) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.birthday.format.error", locale));
                return false;
            } else if (thirtyOneDay.contains(month) && day > 31) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.birthday.format.error", locale));
                return false;
            }
        }

        if (!StringUtil.isEmpty(company)) {
            if (company.length() > 255) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.company", locale), "255");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
            if (!Pattern.compile("[^\\<\\>]{1,255}$|(^$)").matcher(company).matches()) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.company", locale), "<>");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        if (!StringUtil.isEmpty(department)) {
            if (department.length() > 255) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.department", locale), "255");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
            if (!Pattern.compile("[^\\<\\>]{1,255}$|(^$)").matcher(department).matches()) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.department", locale), "<>");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        if (!StringUtil.isEmpty(position)) {
            if (position.length() > 255) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.office", locale), "255");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
            if (!Pattern.compile("[^\\<\\>]{1,255}$|(^$)").matcher(position).matches()) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.office", locale), "<>");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        // generateCardList gathers the five card columns. Empty entries are skipped by the format
        // check and the in-row duplicate check.
        List<String> cards = new ArrayList<>(5);
        generateCardList(card1, card2, card3, card4, card5, cards);

        boolean cardErrorFlag = false;
        boolean cardRepeatFlag = false;
        for (String card : cards) {
            if (!StringUtil.isEmpty(card) && !isLegalCardNumber(card)) {
                cardErrorFlag = true;
                break;
            }
        }
        if (cardErrorFlag) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.card.id.error", locale));
            return false;
        }
        // Rejects the same card number appearing twice in one row. Afterwards tempCards holds this
        // row's non-empty cards.
        List<String> tempCards = new ArrayList<>();
        for (String item : cards) {
            if (StringUtil.isEmpty(item)) {
                continue;
            }
            if (tempCards.contains(item)) {
                cardRepeatFlag = true;
                break;
            } else {
                tempCards.add(item);
            }
        }
        if (cardRepeatFlag) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.card.id.repeat", locale));
            return false;
        }

        // cardNoSet is shared across rows, so a card used by an earlier row counts as a repeat
        // here. Cards are added as they are checked and stay added even if this row fails later,
        // so a following row with the same card is also reported as a repeat.
        cardRepeatFlag = false;
        for (String temp : cards) {
            if (cardNoSet.contains(temp)) {
                cardRepeatFlag = true;
                break;
            } else {
                cardNoSet.add(temp);
            }
        }
        if (cardRepeatFlag) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.card.id.repeat", locale));
            return false;
        }


        // Only non-empty cards are looked up. A row without a person id fails on any card already
        // stored. A row with an id fails only when a stored card belongs to another person, so
        // re-importing a person's own cards passes.
        List<Card> DBCards = null;
        if (tempCards.size() != 0) {
            DBCards = cardDao.findByCardNos(tempCards);
        }
        if (!CollectionUtils.isEmpty(DBCards)) {
            List<Card> collect = new ArrayList<>();
            if (!StringUtils.isBlank(personIdStr)) {
                collect = DBCards.stream().filter(card -> !personIdStr.equals(card.getPersonId())).collect(Collectors.toList());
            }

            if (!CollectionUtils.isEmpty(collect) || StringUtils.isBlank(personIdStr)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.card.id.repeat", locale));
                return false;
            }

        }

        // Fingerprint data needs a name; a name without data is allowed.
        if (StringUtil.isEmpty(fingerprint1Name) && !StringUtil.isEmpty(fingerprint1)) {
            reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.empty", locale), "1");
            copyPersonData(failedDataList, row, reason);
            return false;
        }

        if (!StringUtil.isEmpty(fingerprint1Name)) {
            try {
                // The limit counts UTF-8 bytes, not characters. A two-character Chinese name such
                // as "指纹" counts as 6 bytes.
                if (fingerprint1Name.getBytes("UTF-8").length > Constants.DEVICE_FINGER_NAME_MAX_LENGTH) {
                    reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.over.length", locale), "1");
                    copyPersonData(failedDataList, row, reason);
                    return false;
                }

                if (fingerprint1Name.contains("<") || fingerprint1Name.contains(">")) {
                    reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.error", locale), "1");
                    copyPersonData(failedDataList, row, reason);
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                logger.error(e);
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.over.length", locale), "1");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        if (StringUtil.isEmpty(fingerprint2Name) && !StringUtil.isEmpty(fingerprint2)) {
            reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.empty", locale), "2");
            copyPersonData(failedDataList, row, reason);
            return false;
        }

        if (!StringUtil.isEmpty(fingerprint2Name)) {
            try {
                if (fingerprint2Name.getBytes("UTF-8").length > Constants.DEVICE_FINGER_NAME_MAX_LENGTH) {
                    reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.over.length", locale), "2");
                    copyPersonData(failedDataList, row, reason);
                    return false;
                }

                if (fingerprint2Name.contains("<") || fingerprint2Name.contains(">")) {
                    reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.error", locale), "2");
                    copyPersonData(failedDataList, row, reason);
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                logger.error(e);
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.over.length", locale), "2");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        if (StringUtil.isEmpty(fingerprint3Name) && !StringUtil.isEmpty(fingerprint3)) {
            reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.empty", locale), "3");
            copyPersonData(failedDataList, row, reason);
            return false;
        }

        if (!StringUtil.isEmpty(fingerprint3Name)) {
            try {
                if (fingerprint3Name.getBytes("UTF-8").length > Constants.DEVICE_FINGER_NAME_MAX_LENGTH) {
                    reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.over.length", locale), "3");
                    copyPersonData(failedDataList, row, reason);
                    return false;
                }

                if (fingerprint3Name.contains("<") || fingerprint3Name.contains(">")) {
                    reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.error", locale), "3");
                    copyPersonData(failedDataList, row, reason);
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                logger.error(e);
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.over.length", locale), "3");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        // Fingerprint data is limited to 1200 characters and may not contain "<" or ">".
        if (!StringUtil.isEmpty(fingerprint1)) {
            if (fingerprint1.length() > 1200) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.import.title.figerprint1", locale), "1200");
                copyPersonData(failedDataList, row, reason);
                return false;
            }

            if (!Pattern.compile("[^\\<\\>]+").matcher(fingerprint1).matches()) {
                reason = i18nUtil.getMessage("ac.person.fingerprint.format.error", locale);
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }
        if (!StringUtil.isEmpty(fingerprint2)) {
            if (fingerprint2.length() > 1200) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.import.title.figerprint2", locale), "1200");
                copyPersonData(failedDataList, row, reason);
                return false;
            }

            if (!Pattern.compile("[^\\<\\>]+").matcher(fingerprint2).matches()) {
                reason = i18nUtil.getMessage("ac.person.fingerprint.format.error", locale);
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }
        if (!StringUtil.isEmpty(fingerprint3)) {
            if (fingerprint3.length() > 1200) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.import.title.figerprint3", locale), "1200");
                copyPersonData(failedDataList, row, reason);
                return false;
            }

            if (!Pattern.compile("[^\\<\\>]+").matcher(fingerprint3).matches()) {
                reason = i18nUtil.getMessage("ac.person.fingerprint.format.error", locale);
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        List<String> orgCodeList = new ArrayList<>();
        // orgCodeList is passed to checkPersonGroup and later compared against the current user's
        // person-organization rights.
        if (!checkPersonGroup(personGroupName, personXo, failedDataList, locale, row, orgCodeList)) return false;

        //检查人员授权信息， 通道规则
        List<String> idList = new ArrayList<>(10);
        if (!StringUtils.isEmpty(ruleNames)) {
            // The result holds "idList", "nameList" and "size". The row passes only if at least
            // one rule id was found and the id count equals the value under "size".
            Map<String, List<String>> map = checkRuleNameExist(ruleNames);
            idList = map.get("idList");
            List<String> nameList = map.get("nameList");
            List<String> listSize = map.get("size");
            if (idList.size() == 0 || idList.size() != Integer.parseInt(listSize.get(0))) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.accessrule.not.exist", locale));
                return false;
            }
            if (nameList.size() != 0) {
                ruleNames = StringUtils.join(nameList.toArray(), ",");
                row[35] = ruleNames;
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.accessrule.not.exist", locale));
            }
            personXo.getAccessInfo().setPassageRuleIds(idList);
        }

        // The single-group id stays empty; the id list carries the chosen groups.
        String faceComparisonGroupId = StringUtils.EMPTY;
        List<String> faceComparisonGroupIds = new ArrayList<>();
        List<String> faceComparisonGroupNames = getFaceComparisonGroupNames(faceComparisonGroup);

        // If any named face comparison group does not exist, the whole row is rejected.
        if (!StringUtils.isEmpty(faceComparisonGroup) && checkFaceComparisonGroupNotExist(faceComparisonGroupNames)) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.facerecognition.not.exist", locale));
            return false;
        }
        // 支持多个人脸对比分组
        if (!CollectionUtils.isEmpty(faceComparisonGroupNames)) {
            List<FaceRepositoryBean> repositoryBeans = personDao.getRepositoryIdsByNames(faceComparisonGroupNames);
            if (!CollectionUtils.isEmpty(repositoryBeans)) {
                // Ids are turned into strings so they compare equal to the resource ids in the
                // authority check below.
                faceComparisonGroupIds = repositoryBeans.stream().map(t -> t.getId() + "").collect(Collectors.toList());
            }

        }
        personXo.getFaceComparisonInfo().setFaceComparisonGroupIds(faceComparisonGroupIds);
        personXo.getFaceComparisonInfo().setFaceComparisonGroupId(faceComparisonGroupId);

        // An empty value means no password. Otherwise it must be exactly six digits: "012345"
        // passes, and "12345" and "12a456" fail.
        if (!StringUtil.isEmpty(combinationPassword) && (combinationPassword.length() != 6 || !Pattern.compile("^$|^\\d+$").matcher(combinationPassword).matches())) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.combinationPassword.format.error", locale));
            return false;
        }

        //校验车辆
        int carNum = 0;
        // Plates are at most 15 characters with no "<" or ">", so the 50 in the pattern is never
        // reached. The static plate set catches repeats both across rows and within this row. A
        // plate is added before the database lookup and stays added even if the row fails.
        if (!StringUtil.isEmpty(vehicle1PlateNo)) {
            if (vehicle1PlateNo != null && (vehicle1PlateNo.length() > 15 || !Pattern.compile("[^\\<\\>]{1,50}$|(^$)").matcher(vehicle1PlateNo).matches())) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.format.error", locale));
                return false;
            }

            if (ImportPersonsTask.vehiclePlateNoSet.contains(vehicle1PlateNo)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.repeat", locale));
                return false;
            } else {
                ImportPersonsTask.vehiclePlateNoSet.add(vehicle1PlateNo);

                // A stored car is accepted only when its owner is this row's person id; a stored
                // car with no owner is always a repeat. carNum counts only plates not yet stored,
                // and that count is what the vehicle limit below is charged with.
                Car car = carDao.selectByCarNum(vehicle1PlateNo);

                if (car != null) {
                    if ((StringUtil.isNotEmpty(car.getOwnerId()) && !car.getOwnerId().equals(personIdStr)) || StringUtil.isEmpty(car.getOwnerId())) {
                        copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.repeat", locale));
                        return false;
                    }
                } else {
                    carNum++;
                }
            }
        }
        if (!StringUtil.isEmpty(vehicle2PlateNo)) {
            if (vehicle2PlateNo != null && (vehicle2PlateNo.length() > 15 || !Pattern.compile("[^\\<\\>]{1,50}$|(^$)").matcher(vehicle2PlateNo).matches())) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.format.error", locale));
                return false;
            }

            if (ImportPersonsTask.vehiclePlateNoSet.contains(vehicle2PlateNo)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.repeat", locale));
                return false;
            } else {
                ImportPersonsTask.vehiclePlateNoSet.add(vehicle2PlateNo);

                Car car = carDao.selectByCarNum(vehicle2PlateNo);
                if (car != null) {
                    if ((StringUtil.isNotEmpty(car.getOwnerId()) && !car.getOwnerId().equals(personIdStr)) || StringUtil.isEmpty(car.getOwnerId())) {
                        copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.repeat", locale));
                        return false;
                    }
                } else {
                    carNum++;
                }

            }

        }
        if (!StringUtil.isEmpty(vehicle3PlateNo)) {
            if (vehicle3PlateNo != null && (vehicle3PlateNo.length() > 15 || !Pattern.compile("[^\\<\\>]{1,50}$|(^$)").matcher(vehicle3PlateNo).matches())) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.format.error", locale));
                return false;
            }
            if (ImportPersonsTask.vehiclePlateNoSet.contains(vehicle3PlateNo)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.repeat", locale));
                return false;
            } else {
                ImportPersonsTask.vehiclePlateNoSet.add(vehicle3PlateNo);

                Car car = carDao.selectByCarNum(vehicle3PlateNo);
                if (car != null) {
                    if ((StringUtil.isNotEmpty(car.getOwnerId()) && !car.getOwnerId().equals(personIdStr)) || StringUtil.isEmpty(car.getOwnerId())) {
                        copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.repeat", locale));
                        return false;
                    }
                } else {
                    carNum++;
                }

            }

        }

        // Maps each plate to its resolved parking lot and group ids. Plates without group text get
        // no entry, so their vehicle ends up with null groups.
        Map<String, List<EntranceVehicleGroup>> plateNoAndGroupMap = new HashMap<>();

        int blockCarNum = 0;

        // The key joins plate and group text with ">" so both can be split apart below; plates
        // cannot contain ">" after the check above.
        Map<String, String> entranceGroupMap = new HashMap<>();
        if (!StringUtil.isEmpty(vehicle1PlateNo) && !StringUtil.isEmpty(vehicle1EntranceGroups)) {
            entranceGroupMap.put(vehicle1PlateNo.concat(">").concat(vehicle1EntranceGroups), vehicle1EntranceTimeStr);
        }
        if (!StringUtil.isEmpty(vehicle2PlateNo) && !StringUtil.isEmpty(vehicle2EntranceGroups)) {
            entranceGroupMap.put(vehicle2PlateNo.concat(">").concat(vehicle2EntranceGroups), vehicle2EntranceTimeStr);
        }
        if (!StringUtil.isEmpty(vehicle3PlateNo) && !StringUtil.isEmpty(vehicle3EntranceGroups)) {
            entranceGroupMap.put(vehicle3PlateNo.concat(">").concat(vehicle3EntranceGroups), vehicle3EntranceTimeStr);
        }

        Iterator<Map.Entry<String, String>> iter = entranceGroupMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String[] entryKeys = entry.getKey().split(">");
            String plateNo = entryKeys[0];
            String vehicleEntranceGroups = entryKeys[1];
            String vehicleEntranceTimeStr = entry.getValue();
            List<EntranceVehicleGroup> entranceGroups = new ArrayList<>();

            if (!StringUtil.isEmpty(vehicleEntranceGroups)) {
                // Each entry has the form "Lot(Group,Group)", with entries joined by ";".
                // Full-width "；", "（" and "，" are accepted, and the last character is dropped as
                // the closing bracket. For example, "P1（G1，G2）；P2(G3)" yields P1 with G1 and G2,
                // and P2 with G3.
                List<String> entranceGroupString = new ArrayList<>(Arrays.asList(vehicleEntranceGroups.replace("；", ";").split(";")));
                //格式 例：停车场名（分组名，分组名）
                try {
                    entranceGroupString.forEach(i -> {
                        EntranceVehicleGroup entranceVehicleGroup = new EntranceVehicleGroup();
                        // An entry without "(" has no index 1 and throws; the catch below turns
                        // that into a group-not-exist message for the row.
                        String[] parkingAndGroupNames = i.substring(0, i.length() - 1).replace("（", "(").split("\\(");
                        String parkingName = parkingAndGroupNames[0];
                        String[] groupNames = parkingAndGroupNames[1].replace("，", ",").split(",");
                        String parkingLotId = parkingLotNameAndIdMap.get(parkingName);
                        // Unknown lots and groups are skipped silently; the row fails only if
                        // nothing at all resolves.
                        if (StringUtil.isBlank(parkingLotId)) {
                            return;
                        }
                        List<String> groupIds = new ArrayList<>();
                        Arrays.stream(groupNames).forEach(f -> {
                            // Group ids are keyed by "lot>group", so the same group name can exist
                            // in several parking lots.
                            String groupId = groupNameAndIdMap.get(parkingName.concat(">").concat(f));
                            if (StringUtil.isBlank(groupId)) {
                                return;
                            }
                            groupIds.add(groupId);
                        });
                        if (CollectionUtils.isEmpty(groupIds)) {
                            return;
                        }
                        entranceVehicleGroup.setParkingLotId(parkingLotId);
                        entranceVehicleGroup.setEntranceGroupIds(groupIds);
                        entranceGroups.add(entranceVehicleGroup);
                    });
                } catch (Exception e) {
                    String message = MessageFormat.format(i18nUtil.getMessage("ac.person.vehicle.group.not.exist", locale), vehicleEntranceGroups);
                    copyPersonData(failedDataList, row, message);
                    return false;
                }
                if (CollectionUtils.isEmpty(entranceGroups)) {
                    String message = MessageFormat.format(i18nUtil.getMessage("ac.person.vehicle.group.not.exist", locale), vehicleEntranceGroups);
                    copyPersonData(failedDataList, row, message);
                    return false;
                }
            }


            //时间参数设置
            if (!CollectionUtils.isEmpty(entranceGroups)) {
                // When no time is given, the default window runs from now to ten years ahead,
                // marked long-term with 1.
                Long startTime = new Date().getTime();
                Long endTime = DateUtil.createByInterval(System.currentTimeMillis(), Calendar.YEAR, 10).getTime();
                Integer entranceLongTerm = 1;
                if (!StringUtil.isEmpty(vehicleEntranceTimeStr)) {
                    // Collectors.toMap throws IllegalStateException if two entries resolve to the
                    // same parking lot. This call is outside the per-entry try, so that exception
                    // leaves the method.
                    Map<String, EntranceVehicleGroup> entranceVehicleGroupMap = entranceGroups.stream().collect(Collectors.toMap(EntranceVehicleGroup::getParkingLotId, o -> o));
                    List<String> timeString = new ArrayList<>(Arrays.asList(vehicleEntranceTimeStr.replace("；", ";").split(";")));
                    for (String i : timeString) {
                        try {
                            // An entry is "Lot(start_end)" for one lot. An entry whose lot part is
                            // empty sets the default window for every lot without its own time.
                            // Start and end may be separated by "_" or "-" and are parsed with
                            // DateUtil.DEFAULT_DATE_TIME_EN; any parse error rejects the row.
                            String[] parkingNameAndTimes = i.substring(0, i.length() - 1).replace("（", "(").split("\\(");
                            String parkingName = null;
                            String time = null;
                            if (parkingNameAndTimes.length == 1) {
                                time = parkingNameAndTimes[0];
                            } else {
                                parkingName = parkingNameAndTimes[0];
                                time = parkingNameAndTimes[1];
                            }
                            String[] times = time.replace("_", "-").split("-");
                            Long timeStartTime = DateUtil.getDatetime(times[0], DateUtil.DEFAULT_DATE_TIME_EN).getTime();
                            Long timeEndTime = DateUtil.getDatetime(times[1], DateUtil.DEFAULT_DATE_TIME_EN).getTime();
                            // Times given in the sheet are stored with long-term 0, unlike the
                            // default window.
                            Integer timeEntranceLongTerm = 0;

                            // 校验开始时间大于结束时间
                            if (timeStartTime - timeEndTime > 0) {
                                continue;
                            }
                            // 如果停车场名字为空，默认所有停车场 开始结束时间
                            if (StringUtil.isBlank(parkingName)) {
                                startTime = timeStartTime;
                                endTime = timeEndTime;
                                entranceLongTerm = timeEntranceLongTerm;
                                continue;
                            }

                            String parkingLotId = parkingLotNameAndIdMap.get(parkingName);
                            if (StringUtil.isBlank(parkingLotId) || !entranceVehicleGroupMap.containsKey(parkingLotId)) {
                                continue;
                            }
                            EntranceVehicleGroup entranceVehicleGroup = entranceVehicleGroupMap.get(parkingLotId);
                            entranceVehicleGroup.setEntranceStartTime(String.valueOf(timeStartTime));
                            entranceVehicleGroup.setEntranceEndTime(String.valueOf(timeEndTime));
                            entranceVehicleGroup.setEntranceLongTerm(String.valueOf(timeEntranceLongTerm));
                        } catch (Exception e) {
                            String message = MessageFormat.format(i18nUtil.getMessage("ac.person.time.date.format.error", locale), vehicleEntranceTimeStr);
                            copyPersonData(failedDataList, row, message);
                            return false;
                        }
                    }

                }
                // Lots without their own time get the default window, or the one set by an entry
                // without a lot name.
                for (EntranceVehicleGroup i : entranceGroups) {
                    if (StringUtil.isBlank(i.getEntranceStartTime())) {
                        i.setEntranceStartTime(String.valueOf(startTime));
                        i.setEntranceEndTime(String.valueOf(endTime));
                        i.setEntranceLongTerm(String.valueOf(entranceLongTerm));
                    }
                }
            }

            plateNoAndGroupMap.put(plateNo, entranceGroups);
        }


        //停车位配额设置
        personXo.getEntranceInfo().setEnableParkingSpaceQuota("0");
        if (StringUtil.isNotEmpty(parkingSpaceCount)) {
            try {
                List<ParkingSpaceQuota> parkingSpaceQuotas = new ArrayList<>();
                List<String> quotaList = new ArrayList<>(Arrays.asList(parkingSpaceCount.replace("；", ";").split(";")));
                quotaList.forEach(i -> {
                    String[] parkingAndNums = i.substring(0, i.length() - 1).replace("（", "(").split("\\(");
                    if (!parkingLotNameAndIdMap.containsKey(parkingAndNums[0])) {
                        return;
                    }
                    ParkingSpaceQuota parkingSpaceQuota = new ParkingSpaceQuota();
                    parkingSpaceQuota.setParkingLotId(parkingLotNameAndIdMap.get(parkingAndNums[0]));
                    parkingSpaceQuota.setParkingSpaceQuota(parkingAndNums[1]);
                    parkingSpaceQuotas.add(parkingSpaceQuota);
                });
                personXo.getEntranceInfo().setParkingSpaceQuotas(parkingSpaceQuotas);
                personXo.getEntranceInfo().setEnableParkingSpaceQuota("1");
            } catch (Exception e) {
                logger.error("parkingSpaceCount error:" + e.getMessage());
            }
        }



        // This is enabled as soon as any vehicle has group text, whether or not the groups
        // resolved.
        if (StringUtil.isEmpty(vehicle1EntranceGroups) && StringUtil.isEmpty(vehicle2EntranceGroups) && StringUtil.isEmpty(vehicle3EntranceGroups)) {
            personXo.getEntranceInfo().setEnableEntranceGroup("0");
        } else {
            personXo.getEntranceInfo().setEnableEntranceGroup("1");
        }


        List<PersonEntranceInfoXo.VehicleXo> vehicleXos = new ArrayList<>(3);
        if (!StringUtil.isEmpty(vehicle1PlateNo)) {
            PersonEntranceInfoXo.VehicleXo vehicleXo = new PersonEntranceInfoXo.VehicleXo();
            vehicleXo.setPlateNo(vehicle1PlateNo);
            vehicleXo.setVehicleBrand(vehicle1Brand);
            vehicleXo.setVehicleColor(vehicle1Color);
            vehicleXo.setEntranceGroups(plateNoAndGroupMap.get(vehicle1PlateNo));
            vehicleXos.add(vehicleXo);
        }
        if (!StringUtil.isEmpty(vehicle2PlateNo)) {
            PersonEntranceInfoXo.VehicleXo vehicleXo = new PersonEntranceInfoXo.VehicleXo();
            vehicleXo.setPlateNo(vehicle2PlateNo);
            vehicleXo.setVehicleBrand(vehicle2Brand);
            vehicleXo.setVehicleColor(vehicle2Color);
            vehicleXo.setEntranceGroups(plateNoAndGroupMap.get(vehicle2PlateNo));
            vehicleXos.add(vehicleXo);
        }
        if (!StringUtil.isEmpty(vehicle3PlateNo)) {
            PersonEntranceInfoXo.VehicleXo vehicleXo = new PersonEntranceInfoXo.VehicleXo();
            vehicleXo.setPlateNo(vehicle3PlateNo);
            vehicleXo.setVehicleBrand(vehicle3Brand);
            vehicleXo.setVehicleColor(vehicle3Color);
            vehicleXo.setEntranceGroups(plateNoAndGroupMap.get(vehicle3PlateNo));
            vehicleXos.add(vehicleXo);
        }
        personXo.getEntranceInfo().setVehicles(vehicleXos);

        // 判断人脸权限 人员组权限
        Long currentUserId = ImportPersonsTask.getStaticUserId();
        logger.debug(currentUserId + ":import person excel,check authority ");
        if (currentUserId != null) {
            List<Long> roleIds = userService.getRoleIdByUserId(currentUserId);
            if (!roleIds.contains(Constants.SUPER_ADMINISTRATOR_ID) && !roleIds.contains(Constants.ADMINISTRATOR_ID)) {
                List<ResourceRoleRelation> relationList = resourceRoleService.getAuthoritiedResourceIdByRoleIds(roleIds);
                List<String> personOrgIdList = new ArrayList<>(10);
                List<String> faceComparisonIdList = new ArrayList<>(10);
                if (CollectionUtils.isNotEmpty(relationList)) {
                    personOrgIdList = relationList.stream()
                            .filter(r -> r.getResourceType() == ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId())
                            .map(ResourceRoleRelation::getResourceId)
                            .collect(Collectors.toList());
                    faceComparisonIdList = relationList.stream()
                            .filter(r -> r.getResourceType() == ResourceTypeEnum.FACE_WATCH_ORGANIZATION.getTypeId())
                            .map(ResourceRoleRelation::getResourceId)
                            .collect(Collectors.toList());
                }

                // 判断人脸库权限
                boolean isHasNoPrivilege = false;
                List<String> comparisonGroupIds = personXo.getFaceComparisonInfo().getFaceComparisonGroupIds();
                // Every chosen face comparison group must be in the user's allowed list. If the
                // user has no allowed groups at all, choosing any group rejects the row.
                if (CollectionUtils.isNotEmpty(faceComparisonIdList) && !CollectionUtils.isEmpty(comparisonGroupIds)) {
                    for (String groupId : comparisonGroupIds) {
                        if (!faceComparisonIdList.contains(groupId)) {
                            isHasNoPrivilege = true;
                        }
                    }
                }

                if ((CollectionUtils.isEmpty(faceComparisonIdList) && !CollectionUtils.isEmpty(comparisonGroupIds))
                        || (CollectionUtils.isNotEmpty(faceComparisonIdList) && !CollectionUtils.isEmpty(comparisonGroupIds) && isHasNoPrivilege)) {
                    copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.import.no.face.comparison.authority", locale));
                    return false;
                }

                // Likewise, every organization code from the person group must be in the user's
                // allowed list, and an empty list rejects any code.
                for (String orgCode : orgCodeList) {
                    if (CollectionUtils.isEmpty(personOrgIdList) || (CollectionUtils.isNotEmpty(personOrgIdList) && !personOrgIdList.contains(orgCode))) {
                        copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.import.no.person.org.authority", locale));
                        return false;
                    }
                }
            }
        }

        boolean roomFlag = validRoomId(roomNumber);
        if (!roomFlag) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.room.error", locale));
            return false;
        }

        // A room may have one householder, marked "是" or "Yes", and only rooms present in
        // roomNumberMap are checked. The first householder row for a room marks it in
        // checkNorFirstHousrHolerMap, so any later householder row for that room fails. The first
        // row also fails if the stored householder is a different person. The mark is set before
        // that database check, so it stays even when the row fails.
        Integer roomNumberCount = roomNumberMap.get(roomNumber);
        if (roomNumberCount != null && checkNorFirstHousrHolerMap.get(roomNumber) != null && !StringUtil.isEmpty(isHouseholder) && (isHouseholder.equals("是") || isHouseholder.equals("Yes"))) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.householder.exist", locale));
            return false;
        }

        if (roomNumberCount != null && checkNorFirstHousrHolerMap.get(roomNumber) == null && !StringUtil.isEmpty(isHouseholder) && (isHouseholder.equals("是") || isHouseholder.equals("Yes"))) {
            checkNorFirstHousrHolerMap.put(roomNumber, "");
            String householderPersonId = personDao.getHouseHolderPersonId(roomNumber);

            if (StringUtil.isNotEmpty(householderPersonId) && !householderPersonId.equals(personIdStr)) {
                String language = locale.getLanguage();
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.householder.exist", locale));
                return false;
            }
        }

        // -1 marks a count not yet loaded. The first row reaching here reads it from the database,
        // and later rows reuse the stored value.
        if (ImportPersonsTask.curVehicleNum == -1) {
            ImportPersonsTask.curVehicleNum = carDao.getExistCount();
        }
        if (ImportPersonsTask.curBlockVehicleNum == -1) {
            ImportPersonsTask.curBlockVehicleNum = carDao.getExistBlockCount();
        }

        if (blockCarNum != 0) {
            int newAddCount = blockCarNum + ImportPersonsTask.blockVehicleNum;
            int exitCount = ImportPersonsTask.curBlockVehicleNum;
            if (newAddCount + exitCount > 10000) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.block.max.num", locale));
                return false;
            } else {
                ImportPersonsTask.blockVehicleNum += blockCarNum;
            }
        }

        // The vehicle limit is 50,000, or 5,000 when ProductTypeEnum.isDssExpress() or
        // isDssOneBox() is true. It counts stored cars, plus new plates accepted in earlier rows,
        // plus this row's new plates. For example, 4,990 stored, 8 added earlier and 3 here give
        // 5,001, which fails under 5,000 and passes under 50,000.
        if (carNum != 0) {
            int allExistCount = ImportPersonsTask.curVehicleNum;
            int limitNum = 50000;
            if(ProductTypeEnum.isDssExpress() || ProductTypeEnum.isDssOneBox()){
                limitNum = 5000;
            }

            int addCarNum = carNum + ImportPersonsTask.addVehicleNum;
            if (addCarNum + allExistCount > limitNum) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.num.max", locale));
                ImportPersonsTask.blockVehicleNum -= blockCarNum;
                return false;
            } else {
                // The count grows only on success, so a rejected row does not use up the limit.
                ImportPersonsTask.addVehicleNum += carNum;
            }
        }

        return true;
    }

    /**
     * 组织架构校验
     *
     * @param personGroupName  组织名称
     * @param personXo  人员模型
     * @param failedDataList 失败数据列表
     * @param locale 语言
     * @param row 人员模型所在行
     * @param orgCodeList 组织架构编码
     * @return 校验结果
     */
    private Boolean checkPersonGroup(String personGroupName, PersonXo personXo, List<List<String>> failedDataList, Locale locale, String[] row, List<String> orgCodeList) {
        // 可以不填
        if (StringUtil.isEmpty(personGroupName)) {
            // An empty cell puts the person under the root organization alone.
            personXo.getBaseInfo().setOrgCode(Constants.ORG_ROOT_CODE);
            personXo.getBaseInfo().setOrgCodes(Arrays.asList(new String[] { Constants.ORG_ROOT_CODE }));
        } else {
            List<String> personGroupNameList = groupSplitWithComma(personGroupName);
            if (CollectionUtils.isEmpty(personGroupNameList)) {
                personXo.getBaseInfo().setOrgCode(Constants.ORG_ROOT_CODE);
                personXo.getBaseInfo().setOrgCodes(Arrays.asList(new String[] { Constants.ORG_ROOT_CODE }));
            } else {
                // 单个人员可以关联的组织个数阈值化配置
                int singlePersonMaxGroupNum = Integer.parseInt(ConfigReader.getString("single.person.max.personGroup.number"));
                // The limit is checked before duplicates are removed, so repeated names count
                // toward it. For example, with a limit of 3, "A,A,B,C" is rejected as 4 groups.
                if (personGroupNameList.size() > singlePersonMaxGroupNum) {
                    copyPersonData(failedDataList, row,
                        MessageFormat.format(i18nUtil.getMessage("ac.person.personGroup.single.max.limit", locale), singlePersonMaxGroupNum));
                    return false;
                }
                personGroupNameList = personGroupNameList.stream().distinct().collect(Collectors.toList());
                // 先检查所有的组是否存在
                for (String groupName : personGroupNameList) {
                    String orgCode = null;
                    if (null == (orgCode = checkPersonOrgExist(groupName))) {
                        copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.persongroup.not.exist", locale));
                        return false;
                    }
                    PersonOrganization personOrganization = personOrganizationDao.getOrgInfoByOrgCode(orgCode);
                    // 第三方组织改用同一上级下的平台同名组织
                    if (null != personOrganization &&
                        Objects.equals(PersonSourceEnum.THIRD_PARTY.getIntCode(), personOrganization.getSourceType())) {
                        // A third-party organization is swapped for a platform organization with
                        // the same name under the same parent. When several match, the first one
                        // the DAO returns is used.
                        String parentCode = OperateRedisCacheForPersonOrganization.getParentCode(orgCode);
                        List<PersonOrganization> subPersonOrgList = personOrganizationDao.getNextSubPersonOrgWithSource(parentCode, personOrganization
                            .getOrgName(), PersonSourceEnum.PLAT_FORM.getIntCode());
                        // 如果没有对应的平台同名组织模型, 不支持导入
                        if (null == subPersonOrgList || subPersonOrgList.size() <= 0) {
                            copyPersonData(failedDataList, row,
                                i18nUtil.getMessage("ac.person.persongroup.third.not.support.import", locale));
                            return false;
                        } else { // 设置平台同名组织模型编码
                            PersonOrganization platformOrg = subPersonOrgList.get(0);
                            orgCode = platformOrg.getOrgCode();
                        }

                    }

                    // orgCodeList belongs to the caller and is only appended to. On an early false
                    // return it may already hold codes from the groups checked before the failing
                    // one.
                    orgCodeList.add(orgCode);
                }

                // The first resolved code becomes the primary organization, so the order of names
                // in the cell decides which one that is.
                personXo.getBaseInfo().setOrgCode(orgCodeList.get(0));
                personXo.getBaseInfo().setOrgCodes(orgCodeList);
            }
        }
        return true;
    }

    private List<String> groupSplitWithComma(String personGroupName){
        List<String> personGroupNameList=new ArrayList<>();
        // Names may be separated by ASCII commas, full-width commas or a mix of both. For example,
        // "A,B，C" gives [A, B, C]. Blank pieces are dropped but the rest are not trimmed, so " A"
        // stays " A". If every piece is blank the list is empty, and the caller falls back to the
        // root organization.
        if (personGroupName.contains(",") && personGroupName.contains("，")) {
            personGroupNameList = Arrays.asList(personGroupName.split(",")).stream().filter(StringUtils::isNotEmpty)
                    .map(group -> Arrays.asList(group.split("，"))).flatMap(Collection::stream).filter(StringUtils::isNotBlank).collect(Collectors.toList());
        }else if (personGroupName.contains(",")) {
            personGroupNameList = Arrays.asList(personGroupName.split(",")).stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
        }else if (personGroupName.contains("，")) {
            personGroupNameList = Arrays.asList(personGroupName.split("，")).stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
        }else{
            // A name with no comma becomes a fixed-size one-element list. The caller replaces it
            // with a new list after distinct() and never adds to it.
            personGroupNameList = Arrays.asList(personGroupName);
        }
        return personGroupNameList;
    }

    /**
     * 上传人员图片，并获取图片的路径
     *
     * @param personIdStr    人员id
     * @param facePicture    图片名称
     * @param picDir         图片路径
     * @param failedDataList 失败数据列表
     * @param row            行数据
     * @param locale         语言
     * @return 图片上传结果
     */
    private String uploadPersonPicGetPath(String personIdStr, String facePicture, String picDir, List<List<String>> failedDataList,
                                          String[] row, Locale locale, AtomicLong imageSize) {
        if (!StringUtil.isEmpty(facePicture)) {
            // The file name encodes the person id and picture slot: "@1@" for this face and "@2@"
            // for the second face, plus a millisecond timestamp.
            String picName = personIdStr + "@1@" + System.currentTimeMillis() + ".jpg";
            String headPicPath = "upload/obms/headPic/" + picName;
            try {
                File uploadFacePic = resolvePicFile(picDir, facePicture);
                String headPicRealPath = Constants.projectPath + headPicPath;
                File headPic = new File(headPicRealPath);
                // This records the source file's size before copying. Only the first face picture
                // reports a size.
                imageSize.set(uploadFacePic.length());
                FileUtils.copyFile(uploadFacePic, headPic);
            } catch (Exception e) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.format.error", locale));
                // null means the row has already been added to failedDataList. "" means no picture
                // was given. Any other value is a path relative to Constants.projectPath.
                return null;
            }
            return headPicPath;
        }
        return "";
    }

    private String getUploadPalmVeinPic(String personIdStr, String picture, String picDir, List<List<String>> failedDataList,
                                        String[] row, Locale locale, AtomicLong imageSize, Integer palmType, Integer style) {
        if (!StringUtil.isEmpty(picture)) {
            // personId@palmType@style@timestamp.jpg
            String picName = personIdStr + "@" + palmType + "@" + style + "@" + System.currentTimeMillis() + ".jpg";
            String palmVeinPicPath = "upload/obms/palmVeinPic/" + picName;
            try {
                File uploadPalmPic = resolvePicFile(picDir, picture);
                String palmPicRealPath = Constants.projectPath + palmVeinPicPath;
                File palmPic = new File(palmPicRealPath);
                FileUtils.copyFile(uploadPalmPic, palmPic);
            } catch (Exception e) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.format.error", locale));
                return null;
            }
            return palmVeinPicPath;
        }
        return "";
    }

    /**
     * 上传第二张人脸图片，并获取图片的路径
     *
     * @param personIdStr    人员id
     * @param facePicture2   图片名称
     * @param picDir         图片路径
     * @param failedDataList 失败数据列表
     * @param row            行数据
     * @param locale         语言
     * @return 图片上传结果
     */
    private String uploadFacePicGetPath(String personIdStr, String facePicture2, String picDir, List<List<String>> failedDataList,
                                        String[] row, Locale locale) {
        if (!StringUtil.isEmpty(facePicture2)) {
            String picName = personIdStr + "@2@" + System.currentTimeMillis() + ".jpg";
            String headPicPath = "upload/obms/facePic/" + picName;
            try {
                File uploadFacePic = resolvePicFile(picDir, facePicture2);
                String headPicRealPath = Constants.projectPath + headPicPath;
                File headPic = new File(headPicRealPath);
                FileUtils.copyFile(uploadFacePic, headPic);
            } catch (Exception e) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.format.error", locale));
                return null;
            }
            return headPicPath;
        }
        return "";
    }

    /**
     * 解析图片目录下的图片文件，图片必须位于图片目录之内
     *
     * @param picDir  图片路径
     * @param picture 图片名称
     * @return 图片文件
     * @throws IOException 图片不在图片目录内或路径无法解析
     */
    private File resolvePicFile(String picDir, String picture) throws IOException {
        // Both paths are made canonical before comparing, so "..", "." and symbolic links in the
        // picture name are resolved first. Path.startsWith compares whole name elements, so a
        // sibling such as "pics2" does not count as being inside "pics". A name that resolves to
        // the directory itself is rejected too. The IOException reaches the caller's catch, which
        // records the row as a format error.
        File baseDir = new File(picDir + File.separator).getCanonicalFile();
        File picFile = new File(picDir + File.separator + picture).getCanonicalFile();
        if (picFile.equals(baseDir) || !picFile.toPath().startsWith(baseDir.toPath())) {
            throw new IOException("Picture path is outside the picture directory: " + picture);
        }
        return picFile;
    }

    /**
     * 生成图片列表
     *
     * @param facePicture   人脸图片
     * @param facePicture2  人脸图片2
     * @return List 图片列表
     */
    private List<String> generatePictureList(String facePicture, String facePicture2) {
        List<String> list = new ArrayList<>(2);
        if (!StringUtils.isEmpty(facePicture)) {
            list.add(facePicture);
        }
        if (!StringUtils.isEmpty(facePicture2)) {
            list.add(facePicture2);
        }

        return list;
    }

    /**
     * 生成卡列表
     *
     * @param cardNoList  卡号列表
     * @param mainCard 主卡
     * @param duressCard  胁迫卡
     * @return List<CardXo> 卡列表
     */
    private List<PersonAuthenticationInfoXo.CardXo> generateCardList(List<String> cardNoList, String mainCard, String duressCard) {

        List<PersonAuthenticationInfoXo.CardXo> list = new ArrayList<>(cardNoList.size());

        for (String cardNo : cardNoList) {
            if (StringUtils.isEmpty(cardNo)) {
                continue;
            }
            PersonAuthenticationInfoXo.CardXo cardXo = new PersonAuthenticationInfoXo.CardXo();
            cardXo.setCardNo(cardNo);
            // Flags are set by value equality, so a card number that appears twice is flagged
            // twice. Empty numbers are skipped above.
            cardXo.setMainFlag(cardNo.equals(mainCard) ? "1" : "0");
            cardXo.setDuressFlag(cardNo.equals(duressCard) ? "1" : "0");

            list.add(cardXo);
        }

        return list;
    }

    /**
     * 生成掌静脉列表
     *
     * @param palmVeinPicturePath1  左手白光掌静脉照片路径
     * @param palmVeinPicturePath2  左手红光掌静脉照片路径
     * @param palmVeinPicturePath3  右手白光掌静脉照片路径
     * @param palmVeinPicturePath4  右手红光掌静脉照片路径
     * @return List<PalmVeinXo> 掌静脉列表
     */
    private List<PersonAuthenticationInfoXo.PalmVeinXo> generatePalmVeinList(String palmVeinPicturePath1, String palmVeinPicturePath2, String palmVeinPicturePath3, String palmVeinPicturePath4) {
        // The order is fixed: left white, left red, right white, then right red. An empty path
        // adds no entry.
        List<PersonAuthenticationInfoXo.PalmVeinXo> list = new ArrayList<>();
        if (StringUtils.isNotEmpty(palmVeinPicturePath1)) {
            PersonAuthenticationInfoXo.PalmVeinXo palmVeinXo = new PersonAuthenticationInfoXo.PalmVeinXo();
            palmVeinXo.setPalmType(EnhancedStringUtils.toStr(PalmTypeEnum.LEFT_PALM.getCode()));
            palmVeinXo.setStyle(EnhancedStringUtils.toStr(PalmStyleEnum.WHITE_LIGHT.getCode()));
            palmVeinXo.setPicture(palmVeinPicturePath1);
            list.add(palmVeinXo);
        }
        if (StringUtils.isNotEmpty(palmVeinPicturePath2)) {
            PersonAuthenticationInfoXo.PalmVeinXo palmVeinXo = new PersonAuthenticationInfoXo.PalmVeinXo();
            palmVeinXo.setPalmType(EnhancedStringUtils.toStr(PalmTypeEnum.LEFT_PALM.getCode()));
            palmVeinXo.setStyle(EnhancedStringUtils.toStr(PalmStyleEnum.RED_LIGHT.getCode()));
            palmVeinXo.setPicture(palmVeinPicturePath2);
            list.add(palmVeinXo);
        }
        if (StringUtils.isNotEmpty(palmVeinPicturePath3)) {
            PersonAuthenticationInfoXo.PalmVeinXo palmVeinXo = new PersonAuthenticationInfoXo.PalmVeinXo();
            palmVeinXo.setPalmType(EnhancedStringUtils.toStr(PalmTypeEnum.RIGHT_PALM.getCode()));
            palmVeinXo.setStyle(EnhancedStringUtils.toStr(PalmStyleEnum.WHITE_LIGHT.getCode()));
            palmVeinXo.setPicture(palmVeinPicturePath3);
            list.add(palmVeinXo);
        }
        if (StringUtils.isNotEmpty(palmVeinPicturePath4)) {
            PersonAuthenticationInfoXo.PalmVeinXo palmVeinXo = new PersonAuthenticationInfoXo.PalmVeinXo();
            palmVeinXo.setPalmType(EnhancedStringUtils.toStr(PalmTypeEnum.RIGHT_PALM.getCode()));
            palmVeinXo.setStyle(EnhancedStringUtils.toStr(PalmStyleEnum.RED_LIGHT.getCode()));
            palmVeinXo.setPicture(palmVeinPicturePath4);
            list.add(palmVeinXo);
        }

        return list;
    }

    /**
     * 生成指纹列表
     *
     * @param fingerprintList        指纹列表
     * @param fingerprintNameList    指纹名称列表
     * @param duressFingerprint      指纹胁迫
     * @param locale 语言
     * @return List<FingerPrintXo> 指纹模型列表
     */
    private List<PersonAuthenticationInfoXo.FingerPrintXo> generateFingerprintList(List<String> fingerprintList,
                                                                                   List<String> fingerprintNameList, String duressFingerprint, Locale locale) {
        List<PersonAuthenticationInfoXo.FingerPrintXo> list = new ArrayList<>(fingerprintList.size());
        int index = 1;
        for (String fingerprint : fingerprintList) {
            // Only the first three fingerprints have a default name. Any later one with no name
            // from the list keeps "".
            String Name = "";
            if (index == 1) {
                Name = i18nUtil.getMessage("ac.person.figerprint1", locale);
            }
            if (index == 2) {
                Name = i18nUtil.getMessage("ac.person.figerprint2", locale);
            }
            if (index == 3) {
                Name = i18nUtil.getMessage("ac.person.figerprint3", locale);
            }
            // index only advances for non-empty fingerprints. Names and defaults are therefore
            // matched to a fingerprint's place among the non-empty entries, not to its column. For
            // example, ["", "fpA"] gives fpA the first name and the default "fingerprint 1" label.
            if (StringUtils.isEmpty(fingerprint)) {
                continue;
            }
            PersonAuthenticationInfoXo.FingerPrintXo fingerprintXo = new PersonAuthenticationInfoXo.FingerPrintXo();
            fingerprintXo.setFingerprint(fingerprint);
            if (fingerprintNameList.size() >= index) {
                fingerprintXo.setName(fingerprintNameList.get(index - 1));
            }
            // 当指纹名称为空时，导入默认名称
            if (StringUtil.isEmpty(fingerprintXo.getName())) {
                fingerprintXo.setName(Name);
            }
            // The duress flag is set by value equality, so every fingerprint equal to
            // duressFingerprint is flagged.
            fingerprintXo.setDuressFlag(fingerprint.equals(duressFingerprint) ? "1" : "0");

            list.add(fingerprintXo);
            index++;
        }

        return list;
    }

    /**
     * 填充卡列表
     *
     * @param card1 卡1
     * @param card2 卡2
     * @param card3 卡3
     * @param card4 卡4
     * @param card5 卡5
     * @param cards 卡列表
     */
    private void generateCardList(String card1, String card2, String card3, String card4, String card5, List<String> cards) {
        if (!StringUtils.isEmpty(card1)) {
            cards.add(card1);
        }
        if (!StringUtils.isEmpty(card2)) {
            cards.add(card2);
        }
        if (!StringUtils.isEmpty(card3)) {
            cards.add(card3);
        }
        if (!StringUtils.isEmpty(card4)) {
            cards.add(card4);
        }
        if (!StringUtils.isEmpty(card5)) {
            cards.add(card5);
        }
    }

    /**
     * 判断卡号是否合法
     *
     * @param cardNum 卡号
     * @return boolean 卡号是否合法
     */
    private boolean isLegalCardNumber(String cardNum) {
        // Accepts 1 to 16 hex digits in either case. A null card number throws
        // NullPointerException.
        String reg = "^[a-fA-F0-9]{1,16}$";
        return cardNum.matches(reg);
    }


    /**
     * 检测人员组织是否存在
     *
     * @param personGroupName 导入时的组织名
     * @return 存在则返回orgCode，不存在则返回null
     */
    private String checkPersonOrgExist(String personGroupName) {
        // 首先处理第一层, 判断根组织名称是否和导入的第一层相同
        String code = "001";
        if (StringUtil.isEmpty(personGroupName)) {
            // An empty name resolves to the root code. A single-segment name also returns the root
            // code, because the loop below never runs.
            return code;
        }
        String[] names = personGroupName.split("/");
        PersonOrganization personOrganization = (PersonOrganization)redisUtil
            .hGet(CacheName.PERSON_ORG_OBJECT_PREFIX.getName(), code);
        if (null == personOrganization) {
            return null;
        }
        String orgName = personOrganization.getOrgName();
        if (!orgName.equals(names[0])) { // 可以不用判断第一个组织是否为空
            return null;
        }
        for (int i = 1; i < names.length; i++) {
            // Each level reads the hash of children of the current code, which maps child code to
            // name. Names must match exactly, with no trimming.
            Map<Object, Object> map = redisUtil.hScanAll("person_org:name:" + code);
            if (map == null) {
                return null;
            }
            String key = null;
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                String val = (String)entry.getValue();
                if (val.equals(names[i])) {
                    key = (String)entry.getKey();
                    // When several children share a name, the last one seen in the scan wins, and
                    // its code becomes the parent for the next level.
                    code = key;
                }
            }
            // 若找不到这一层则返回null
            if (key == null) {
                return null;
            } else {
                if (i == names.length - 1) {
                    return key;
                }
            }
        }
        return code;
    }

    /**
     * 检查人脸比对组是否存在
     *
     * @param faceComparisonGroupNames 人脸比对名称
     * @return 列表为空或有比对组不存在时返回true，否则返回false
     */
    private boolean checkFaceComparisonGroupNotExist(List<String> faceComparisonGroupNames) {
        // An empty list is reported as "not exist", so callers treat it the same as a missing
        // group.
        if (CollectionUtils.isEmpty(faceComparisonGroupNames)) {
            return true;
        }
        List<String> redisFaceComparisonGroupNames = new ArrayList<>();
        Map<Object, Object> map = redisUtil.hScanAll(CacheName.FaceRepositories.getName());
        // Only repositories whose source is the DSS platform count. Matching is by name.
        for (Object value : map.values()) {
            JSONObject jsonObject = (JSONObject)value;
            String name = (String)jsonObject.get("name");
            Integer source = (Integer)jsonObject.get("source");
            if (FaceSourceEnum.DSS_PLATFORM.getIntCode() != source.intValue()) {
                continue;
            }
            redisFaceComparisonGroupNames.add(name);
        }

        return faceComparisonGroupNames.stream().anyMatch(groupId -> !redisFaceComparisonGroupNames.contains(groupId));
    }
    /**
     * 室号合规性校验
     *
     * @param roomNumber 室号
     * @return true校验通过，否则校验失败
     */
    private boolean validRoomId(String roomNumber) {
        boolean roomFlag = true;
        // An empty room number passes validation.
        if (!StringUtil.isEmpty(roomNumber)) {
            roomFlag = false;
            // 允许大写字母,数字
            String reg = "^[0-9A-Z]+$";
            // String.split drops trailing empty pieces, so "12#" counts as one segment. Each
            // segment is trimmed after splitting.
            String[] temp = roomNumber.split("#");
            int length = temp.length;
            // For overseas regions the formats are: building and unit enabled, "B#U#R"; building
            // only, "B#R"; neither, "R". Limits are building ≤3, unit ≤2 and room ≤6 characters,
            // using only uppercase letters and digits.
            if (RegionVersion.OVERSEA.getValue() == region) {
                if (1 == buildingEnable) {
                    if (1 == unitEnable) {
                        if (length == 3) {
                            String buildId = temp[0].trim();
                            String unitId = temp[1].trim();
                            String roomId = temp[2].trim();
                            if (!StringUtils.isEmpty(buildId) && buildId.length() <= 3 && buildId.matches(reg)
                                && !StringUtils.isEmpty(unitId) && unitId.length() <= 2 && unitId.matches(reg)
                                && !StringUtils.isEmpty(roomId) && roomId.length() <= 6 && roomId.matches(reg)) {
                                roomFlag = true;
                            }
                        }
                    } else {
                        if (length == 2) {
                            String buildId = temp[0].trim();
                            String roomId = temp[1].trim();
                            if (!StringUtils.isEmpty(buildId) && buildId.length() <= 3 && buildId.matches(reg)
                                && !StringUtils.isEmpty(roomId) && roomId.length() <= 6 && roomId.matches(reg)) {
                                roomFlag = true;
                            }
                        }
                    }
                } else {
                    if (length == 1) {
                        String roomId = temp[0].trim();
                        if (!StringUtils.isEmpty(roomId) && roomId.length() <= 6 && roomId.matches(reg)) {
                            roomFlag = true;
                        }
                    }
                }
            } else {
                // Elsewhere, a phase needs building and unit enabled as well, giving "P#B#U#R"
                // with a phase of at most 2 digits. For example, "1#12A#01#1203" passes. Any other
                // combination accepts a bare room number only.
                if (1 == phaseEnable) {
                    if (1 == buildingEnable && 1 == unitEnable) {
                        if (length == 4) {
                            // 期只能是数字, 最多2位
                            String stageId = temp[0].trim();
                            String buildId = temp[1].trim();
                            String unitId = temp[2].trim();
                            String roomId = temp[3].trim();
                            if (!StringUtils.isEmpty(stageId) && stageId.length() <= 2 && stageId.matches("^[0-9]+$")
                                && !StringUtils.isEmpty(buildId) && buildId.length() <= 3 && buildId.matches(reg)
                                && !StringUtils.isEmpty(unitId) && unitId.length() <= 2 && unitId.matches(reg)
                                && !StringUtils.isEmpty(roomId) && roomId.length() <= 6 && roomId.matches(reg)) {
                                roomFlag = true;
                            }
                        }
                    } else {
                        if (length == 1) {
                            String roomId = temp[0].trim();
                            if (!StringUtils.isEmpty(roomId) && roomId.length() <= 6 && roomId.matches(reg)) {
                                roomFlag = true;
                            }
                        }
                    }
                } else {
                    if (1 == buildingEnable && 1 == unitEnable) {
                        if (length == 3) {
                            String buildId = temp[0].trim();
                            String unitId = temp[1].trim();
                            String roomId = temp[2].trim();
                            if (!StringUtils.isEmpty(buildId) && buildId.length() <= 3 && buildId.matches(reg)
                                && !StringUtils.isEmpty(unitId) && unitId.length() <= 2 && unitId.matches(reg)
                                && !StringUtils.isEmpty(roomId) && roomId.length() <= 6 && roomId.matches(reg)) {
                                roomFlag = true;
                            }
                        }
                    } else {
                        if (length == 1) {
                            String roomId = temp[0].trim();
                            if (!StringUtils.isEmpty(roomId) && roomId.length() <= 6 && roomId.matches(reg)) {
                                roomFlag = true;
                            }
                        }
                    }
                }
            }
        }

        return roomFlag;
    }

    /**
     * 部门层级合规性校验
     *
     * @param deptName 部门
     *
     * @return true校验成功，false校验失败
     */
    private boolean validateDepartment(String deptName) {
        boolean flag = true;
        if (StringUtil.isEmpty(deptName)) {
            return flag;
        }

        // 最多9级
        if (deptName.split("\\\\").length > 9) {
            flag = false;
        }

        return flag;
    }

    private List<List<String>> generateExcelData(String dataType, Locale locale, String picExportPath, String picPath,
                                                 List<Person> personList, int batchSize, AtomicInteger recordNumWithPic, int maxRecordWithPic, String session,
                                                 Map<String, List<ExportVehicleListRecord>> personVehicleMap, Map<String, String> countryIdNameMap, Timezone timezone, List<String> authoritiedPersonOrgList) {
        //若已经超过限制，直接返回
        if ("1".equals(dataType)  && recordNumWithPic.getAndIncrement() > maxRecordWithPic) {
            // The counter is shared across batches of one export. With dataType "1" each call
            // takes one count here and each person takes one more at the check below, and the test
            // is strictly greater than. Starting from 0 with maxRecordWithPic 2, this check reads
            // 0, two persons read 1 and 2 and pass, and the third reads 3 and stops the loop.
            return new ArrayList<>(0);
        }
        List<List<String>> dataList = new ArrayList<>(batchSize);
        // Orgs read from Redis are kept for this call only, so a code shared by several persons is
        // fetched once per batch.
        Map<String, PersonOrganization> tempOrgInfoMap = new HashMap<>();
        if(CollectionUtils.isEmpty(personList)){
            return dataList;
        }
        // Quotas for the whole batch are fetched with one DAO call rather than once per person.
        List<String> personIds = personList.stream().map(Person::getPersonId).collect(Collectors.toList());
        Map<String, String> parkingLotQuotaMap = new HashMap<>();
        List<ParkingLotQuota> parkingLotQuotaList = personDao.getParkingLotQuotas(personIds);
        if (CollectionUtils.isNotEmpty(parkingLotQuotaList)) {
            // Quotas are grouped by person and concatenated. A lot "A" with parent "B" and a null
            // space count gives "A_B(0);". A second quota "C" with 3 spaces makes it
            // "A_B(0);C(3);".
            Map<String, List<ParkingLotQuota>> map = parkingLotQuotaList.stream().collect(Collectors.groupingBy(ParkingLotQuota::getRelId));
            //key是人员ID，value是所有的qutao的拼接
            map.forEach((personId, quotaList) -> {
                StringBuilder parkingLotQuota = new StringBuilder();
                quotaList.forEach(quota -> {
                    String parkingLotName = quota.getParkingLotName();
                    String parentParkingLotName = quota.getParentParkingLotName();
                    String spaceNum = quota.getSpaceNum() == null ? "0" : String.valueOf(quota.getSpaceNum());
                    if (StringUtil.isNotEmpty(parentParkingLotName)) {
                        parkingLotName = parkingLotName.concat("_").concat(parentParkingLotName);
                    }
                    parkingLotQuota.append(parkingLotName)
                            .append("(")
                            .append(spaceNum)
                            .append(");");
                });
                parkingLotQuotaMap.put(personId, parkingLotQuota.toString());
            });
        }
        for (Person person : personList) {
            // orgCodes holds several org codes separated by colons.
            List<String> orgCodeList = PersonOrgUtil.splitOrgWithColon(person.getOrgCodes());
            List<PersonOrganization> personOrganizationList = new ArrayList<>();
            orgCodeList.forEach(orgCode -> {
                if (authoritiedPersonOrgList.contains(orgCode)) {
                    PersonOrganization personOrganization = tempOrgInfoMap.get(orgCode);
                    if (personOrganization == null) {
                        Object cachedObj = redisUtil.hGet(CacheName.PERSON_ORG_OBJECT_PREFIX.getName(), orgCode);
                        if (cachedObj != null) {
                            personOrganization = (PersonOrganization) cachedObj;
                            tempOrgInfoMap.put(orgCode, personOrganization);
                        } else {
                            // Returning from the lambda skips only this orgCode. An org missing
                            // from the Redis hash is left out of the org column, and orgs outside
                            // authoritiedPersonOrgList are never shown.
                            return;
                        }
                    }
                    personOrganizationList.add(personOrganization);
                }
            });

            // 卡号s
            List<Card> cards = person.getCards();
            // cardsSize counts down as card columns are written. exportDuressCardName stays null
            // when there are no cards. It becomes "" when there are cards, and the last duress
            // card overwrites it.
            int cardsSize = 0;
            int cardNosIndex = 0;
            String[] cardNos = new String[0];
            String exportDuressCardName = null;
            if (cards != null && cards.size() != 0) {
                exportDuressCardName = "";
                cardsSize = cards.size();
                cardNos = new String[cardsSize];
                Card card;
                for (int j = 0; j < cardsSize; j++) {
                    card = cards.get(j);
                    cardNos[j] = card.getCardNo();
                    if (null != card.getDuressFlag() && card.getDuressFlag() == 1) {
                        // Only positions 1 to 5 have labels, so a duress card at position 6 or
                        // later leaves "".
                        exportDuressCardName = generateEnCardNoName(j + 1, locale);
                    }
                }
            }

            // 指纹s
            List<Fingerprint> fingerprints = person.getFingerprints();
            int fingerprintSize = 0;
            int fingerprintNameSize = 0;
            int fingerprintNosIndex = 0;
            int fingerprintNamesIndex = 0;
            String[] fingerprintNos = new String[0];
            String[] fingerprintNames = new String[0];
            String exportDuressFingerprintName = null;
            if (fingerprints != null && fingerprints.size() != 0) {
                exportDuressFingerprintName = "";
                fingerprintSize = fingerprints.size();
                fingerprintNameSize = fingerprints.size();
                fingerprintNos = new String[fingerprintSize];
                fingerprintNames = new String[fingerprintSize];
                Fingerprint fingerprint;
                for (int j = 0; j < fingerprintSize; j++) {
                    fingerprint = fingerprints.get(j);
                    fingerprintNos[j] = fingerprint.getFingerprint();
                    fingerprintNames[j] = fingerprint.getName();

                    if (null != fingerprint.getDuressFlag() && fingerprint.getDuressFlag() == 1) {
                        // Only positions 1 to 3 have labels, so a duress fingerprint at position 4
                        // or later leaves "".
                        exportDuressFingerprintName = generateFingerprintNoName(j + 1, locale);
                    }
                }
            }

            // 组合密码解密
            String combinationPassword = person.getCombinationPassword();
            if (!StringUtil.isEmpty(combinationPassword)) {
                // The stored combination password is decrypted, so this column holds the decrypted
                // value. An empty value is left as is.
                combinationPassword = PasswordUtil.getRSADeryptPassword(combinationPassword, Constants.PERSON_KEY_TYPE);
            }

            PersonFaceComparison faceComparison = person.getPersonFaceComparison();
            String palmVeinPicture1 = "";
            String palmVeinPicture2 = "";
            String palmVeinPicture3 = "";
            String palmVeinPicture4 = "";
            String facePicture1 = "";
            String facePicture2 = "";

            // An IOException from any copy ends all picture handling for this person. The row is
            // still written, holding whichever picture names were set before the failure.
            try {
                if ("1".equals(dataType)) {
                    if (recordNumWithPic.getAndIncrement() > maxRecordWithPic) {
                        // Leaving the loop here drops this person and every later person in the
                        // batch from dataList, not just their pictures, so the batch returns fewer
                        // rows than personList.
                        break;
                    }
                    List<FacePicture> facePictures = person.getFacePictures();

                    for (FacePicture facePicture : facePictures) {
                        String fp = facePicture.getFacePicture();
                        // The "@1@" and "@2@" markers in the stored path pick the face slot. The
                        // file is copied under its own name, then renamed in the export directory.
                        // A later picture with the same marker replaces the slot's name.
                        if (fp.contains("@1@")) {
                            FileUtils.copyFileToDirectory(new File(picPath + fp), new File(picExportPath));
                            String picPathLastName = getPicPathLastName(fp);
                            facePicture1 = changeLastPicName2PicName(picPathLastName,1);
                            new File(picExportPath + File.separator + picPathLastName)
                                    .renameTo(new File(picExportPath + File.separator + facePicture1));
                        }
                        if (fp.contains("@2@")) {
                            FileUtils.copyFileToDirectory(new File(picPath + fp), new File(picExportPath));
                            String picPathLastName = getPicPathLastName(fp);
                            facePicture2 = changeLastPicName2PicName(picPathLastName,2);
                            new File(picExportPath + File.separator + picPathLastName)
                                    .renameTo(new File(picExportPath + File.separator + facePicture2));
                        }
                    }


                    List<PalmVein> palmVeins = person.getPalmVeins();

                    for (PalmVein palmVein : palmVeins) {
                        String picturePath = palmVein.getPicture();

                        if (StringUtils.isEmpty(picturePath)) {
                            continue;
                        }

                        PalmTypeEnum palmTypeEnum = PalmTypeEnum.fromCode(palmVein.getPalmType());
                        PalmStyleEnum palmStyleEnum = PalmStyleEnum.fromCode(palmVein.getStyle());
                        // Palm pictures map to columns as left white 1, left red 2, right white 3
                        // and right red 4. Other types, styles and empty paths leave the column
                        // "".
                        switch (palmTypeEnum) {
                            case LEFT_PALM:
                                switch (palmStyleEnum) {
                                    case RED_LIGHT:
                                        palmVeinPicture2 = changeLastPicName2PicName(getPicPathLastName(picturePath),"left-red");
                                        FileUtils.copyFile(new File(picPath + picturePath),
                                                new File(picExportPath + File.separator + palmVeinPicture2));
                                        break;
                                    case WHITE_LIGHT:
                                        palmVeinPicture1 = changeLastPicName2PicName(getPicPathLastName(picturePath),"left-white");
                                        FileUtils.copyFile(new File(picPath + picturePath),
                                                new File(picExportPath + File.separator + palmVeinPicture1));
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case RIGHT_PALM:
                                switch (palmStyleEnum) {
                                    case RED_LIGHT:
                                        palmVeinPicture4 = changeLastPicName2PicName(getPicPathLastName(picturePath),"right-red");
                                        FileUtils.copyFile(new File(picPath + picturePath),
                                                new File(picExportPath + File.separator + palmVeinPicture4));
                                        break;
                                    case WHITE_LIGHT:
                                        palmVeinPicture3 = changeLastPicName2PicName(getPicPathLastName(picturePath),"right-white");
                                        FileUtils.copyFile(new File(picPath + picturePath),
                                                new File(picExportPath + File.separator + palmVeinPicture3));
                                        break;
                                    default:
                                        break;
                                }
                            // RIGHT_PALM falls through into default, which only breaks.
                            default:
                                break;

                        }
                    }
                }
            } catch (IOException e) {
                logger.error("get image error", e);
            }

            //车辆信息
            List<ExportVehicleListRecord> curPersonVehicles = personVehicleMap.getOrDefault(person.getPersonId(), new ArrayList<>());

            // The order of the adds below is the column order, 59 in all: 18 person fields, 6
            // card, 7 fingerprint, 4 palm vein, 1 password, 15 vehicle and 8 trailing columns.
            // Adding or moving a column shifts every later one.
            List<String> rowList = new ArrayList<>(59);
            rowList.add(changeObject2String(person.getFirstName()));
            rowList.add(changeObject2String(facePicture1));
            rowList.add(changeObject2String(facePicture2));
            rowList.add(changeObject2String(person.getPersonId()));
            List<String> orgNames = personOrganizationList.stream().map(personOrganization -> generateOrgName(personOrganization, session)).collect(Collectors.toList());
            rowList.add(changeObject2String(PersonOrgUtil.mergerOrgNameWithComma(orgNames)));
            rowList.add(changeObject2String(generateGenderName(person.getGender(), locale)));
            rowList.add(changeObject2String(person.getTel()));
            rowList.add(changeObject2String(person.getEmail()));
            rowList.add(changeObject2String(person.getRemark()));
            rowList.add(changeObject2String(person.getNickName()));
            rowList.add(changeObject2String(person.getAddress()));
            rowList.add(changeObject2String(generateIdTypeName(person.getIdType(), locale)));

            rowList.add(changeObject2String(person.getIdNo()));
            rowList.add(changeObject2String(person.getBirthday()));
            rowList.add(changeObject2String(generateNationalityIdName(person.getNationalityId(), countryIdNameMap)));
            rowList.add(changeObject2String(person.getCompanyName()));
            rowList.add(changeObject2String(person.getDepartment()));
            rowList.add(changeObject2String(person.getPosition()));

            // There are exactly five card columns. The post-decrement keeps the index inside
            // cardNos. With 2 cards, columns 1 and 2 are filled and 3 to 5 get "". Cards beyond
            // the fifth are not exported.
            rowList.add(changeObject2String(cardsSize-- > 0 ? cardNos[cardNosIndex++] : ""));
            rowList.add(changeObject2String(cardsSize-- > 0 ? cardNos[cardNosIndex++] : ""));
            rowList.add(changeObject2String(cardsSize-- > 0 ? cardNos[cardNosIndex++] : ""));
            rowList.add(changeObject2String(cardsSize-- > 0 ? cardNos[cardNosIndex++] : ""));
            rowList.add(changeObject2String(cardsSize-- > 0 ? cardNos[cardNosIndex++] : ""));
            rowList.add(changeObject2String(exportDuressCardName));

            // Fingerprint columns alternate name and number for three slots, each with its own
            // counter. Both counters start at the list size, and fingerprints beyond the third are
            // dropped.
            rowList.add(changeObject2String(fingerprintNameSize-- > 0 ? fingerprintNames[fingerprintNamesIndex++] : ""));
            rowList.add(changeObject2String(fingerprintSize-- > 0 ? fingerprintNos[fingerprintNosIndex++] : ""));
            rowList.add(changeObject2String(fingerprintNameSize-- > 0 ? fingerprintNames[fingerprintNamesIndex++] : ""));
            rowList.add(changeObject2String(fingerprintSize-- > 0 ? fingerprintNos[fingerprintNosIndex++] : ""));
            rowList.add(changeObject2String(fingerprintNameSize-- > 0 ? fingerprintNames[fingerprintNamesIndex++] : ""));
            rowList.add(changeObject2String(fingerprintSize-- > 0 ? fingerprintNos[fingerprintNosIndex++] : ""));
            rowList.add(changeObject2String(exportDuressFingerprintName));
            rowList.add(changeObject2String(palmVeinPicture1));
            rowList.add(changeObject2String(palmVeinPicture2));
            rowList.add(changeObject2String(palmVeinPicture3));
            rowList.add(changeObject2String(palmVeinPicture4));
            rowList.add(changeObject2String(combinationPassword));

            logger.info("curPersonVehicles size is:" + curPersonVehicles.size());
            // There are always three vehicle slots of five columns. A person with fewer vehicles
            // hits the index exception, and the slot is filled with five blanks. Vehicles past the
            // third are not exported.
            for (int i = 0; i < 3; i++) {
                try {
                    //最多只取3个
                    ExportVehicleListRecord vehicle = curPersonVehicles.get(i);
                    // Plate numbers are exported in upper case. A blank plate becomes "".
                    rowList.add(changeObject2String(StringUtils.isNotBlank(vehicle.getPlateNo()) ? vehicle.getPlateNo().toUpperCase() : ""));
                    rowList.add(changeObject2String(vehicle.getCarBrand()));
                    rowList.add(changeObject2String(vehicle.getCarColor()));
                    rowList.add(changeObject2String(vehicle.getEntranceGroups()));
                    rowList.add(changeObject2String(vehicle.getEntranceGroupTimes()));
                }catch (Exception e){
                    rowList.add("");
                    rowList.add("");
                    rowList.add("");
                    rowList.add("");
                    rowList.add("");
                }
            }

            rowList.add(changeObject2String(person.getSipId()));
            rowList.add(changeObject2String(generateHolderName(person.getHouseholder(), locale)));

            String ruleNames = changePassageRuleListToNameString(person.getPassageRuleInfos());

            rowList.add(changeObject2String(generatePersonTypeString(person.getAccessType(), locale)));
            // The stored UTC value is divided by 1000 before display, e.g. 1700000000000 becomes
            // 1700000000. A null time gives an empty column.
            String startTime = person.getStartTimeUTC() == null ? "" : TimezoneUtil.displayDateColumn(person.getStartTimeUTC() / 1000, timezone, false);
            String endTime = person.getEndTimeUTC() == null ? "" : TimezoneUtil.displayDateColumn(person.getEndTimeUTC() / 1000, timezone, false);
            rowList.add(changeObject2String(startTime));
            rowList.add(changeObject2String(endTime));
            rowList.add(changeObject2String(ruleNames));
            String faceComparisonGroupName = "";
            if (faceComparison != null && !CollectionUtils.isEmpty(faceComparison.getFaceComparisonGroups())) {
                List<String> faceComparisonGroupNames = faceComparison.getFaceComparisonGroups().stream().map(FaceComparisonInfo::getFaceComparisonGroupName).collect(Collectors.toList());
                // Group names are joined with commas. No comparison data gives "".
                faceComparisonGroupName = String.join(",", faceComparisonGroupNames);
            }
            rowList.add(changeObject2String(faceComparisonGroupName));
            // Persons with no quota have no entry in parkingLotQuotaMap.
            rowList.add(changeObject2String(parkingLotQuotaMap.get(person.getPersonId())));
            dataList.add(rowList);
        }
        return dataList;

    }



    private String generateEnCardNoName(int index, Locale locale) {
        switch (index) {
            case 1:
                return i18nUtil.getMessage("ac.person.cardno1", locale);
            case 2:
                return i18nUtil.getMessage("ac.person.cardno2", locale);
            case 3:
                return i18nUtil.getMessage("ac.person.cardno3", locale);
            case 4:
                return i18nUtil.getMessage("ac.person.cardno4", locale);
            case 5:
                return i18nUtil.getMessage("ac.person.cardno5", locale);
            default:
                return "";
        }
    }

    private String generateFingerprintNoName(int index, Locale locale) {
        switch (index) {
            case 1:
                return i18nUtil.getMessage("ac.person.import.title.figerprint1", locale);
            case 2:
                return i18nUtil.getMessage("ac.person.import.title.figerprint2", locale);
            case 3:
                return i18nUtil.getMessage("ac.person.import.title.figerprint3", locale);
            default:
                return "";
        }
    }

    /**
     * 组装组织全名（以"/"分隔），并按会话缓存
     *
     * @param personOrganization
     * @param session
     * @return
     */
    private String generateOrgName(PersonOrganization personOrganization, String session) {
        String orgCode = personOrganization.getOrgCode();
        // Full names are cached per session key in a map held by the service instance, so every
        // call shares it; no entry is ever removed here.
        Map<String, String> thisSession = orgFullNameMap.get(session);
        String fullName = null;
        if (thisSession != null && (fullName = thisSession.get(orgCode)) != null) {
            return fullName;
        }
        //不存在组装的全名
        String[] names = new String[orgCode.length() / 3];
        for (int i = 0; i < orgCode.length() / 3; i++) {
            // orgCode is read as a chain of 3-character segments, each prefix naming one ancestor.
            // For "001002003" this looks up "001", "001002" and "001002003" and joins their names
            // as "A/B/C". Trailing characters beyond a multiple of 3 are ignored.
            Object cachedObj = redisUtil.hGet(CacheName.PERSON_ORG_OBJECT_PREFIX.getName(), orgCode.substring(0, (i + 1) * 3));
            if (null == cachedObj) {
                // If any ancestor is absent from Redis the whole name is null and nothing is
                // stored for the session, so the next call for this code queries Redis again.
                return null;
            }
            PersonOrganization po = (PersonOrganization) cachedObj;
            names[i] = po.getOrgName();
        }
        String joinedName = StringUtils.join(names, "/");
        //不存在则创建，存在则添加
        if (thisSession == null) {
            Map<String, String> map = new HashMap<>();
            map.put(orgCode, joinedName);
            orgFullNameMap.put(session, map);
            return joinedName;
        }
        //添加
        thisSession.put(orgCode, joinedName);
        return joinedName;
    }

    private String generateHolderName(Integer isHolder, Locale locale) {
        // Only 1 counts as homeowner; null and every other value give the "no" text.
        if (isHolder != null && isHolder == 1) {
            return i18nUtil.getMessage("ac.person.homeowner.yes", locale);
        }
        return i18nUtil.getMessage("ac.person.homeowner.no", locale);
    }

    private String generateGenderName(Integer genderCode, Locale locale) {
        // Codes 1 and 2 have their own text; 0 and every other value give the unknown text.
        if (genderCode == 0) {
            return i18nUtil.getMessage("ac.person.gender.unknown", locale);
        } else if (genderCode == 1) {
            return i18nUtil.getMessage("ac.perosn.gender.male", locale);
        } else if (genderCode == 2) {
            return i18nUtil.getMessage("ac.perosn.gender.female", locale);
        }
        return i18nUtil.getMessage("ac.person.gender.unknown", locale);
    }

    private String generateIdTypeName(Integer idType, Locale locale) {
        // Codes 0 to 5 have their own text; 6 and any other value give the "other" text.
        if (idType == 0) {
            return i18nUtil.getMessage("ac.perosn.idType.idCard", locale);
        } else if (idType == 1) {
            return i18nUtil.getMessage("ac.perosn.idType.officeId", locale);
        } else if (idType == 2) {
            return i18nUtil.getMessage("ac.perosn.idType.studentId", locale);
        } else if (idType == 3) {
            return i18nUtil.getMessage("ac.perosn.idType.driverLicense", locale);
        } else if (idType == 4) {
            return i18nUtil.getMessage("ac.perosn.idType.passPort", locale);
        } else if (idType == 5) {
            return i18nUtil.getMessage("ac.perosn.idType.rfc", locale);
        } else if (idType == 6) {
            return i18nUtil.getMessage("ac.perosn.idType.other", locale);
        }
        return i18nUtil.getMessage("ac.perosn.idType.other", locale);
    }

    //将数值型的类型转换成名称
    private String generatePersonTypeString(Integer personType, Locale locale) {
        // The comparison is made against the enum's value, so a null or unknown personType falls
        // through to "".
        if (PersonType.NORMAL.getPersonType().equals(personType)) {
            return i18nUtil.getMessage("ac.perosn.cardType.general", locale);
        } else if (PersonType.VIP.getPersonType().equals(personType)) {
            return i18nUtil.getMessage("ac.perosn.cardType.vip", locale);
        } else if (PersonType.GUEST.getPersonType().equals(personType)) {
            return i18nUtil.getMessage("ac.perosn.cardType.guest", locale);
        } else if (PersonType.PATROL.getPersonType().equals(personType)) {
            return i18nUtil.getMessage("ac.perosn.cardType.patrol", locale);
        } else if (PersonType.BLOCKLIST.getPersonType().equals(personType)) {
            return i18nUtil.getMessage("ac.perosn.cardType.blockList", locale);
        } else if (PersonType.SPECIAL.getPersonType().equals(personType)) {
            return i18nUtil.getMessage("ac.perosn.cardType.special", locale);
        }
        return "";
    }

    private String changePassageRuleListToNameString(List<PassageRuleInfo> passageRuleInfoList) {
        if (passageRuleInfoList == null || passageRuleInfoList.size() == 0) {
            return "";
        }

        String[] names = new String[passageRuleInfoList.size()];
        for (int i = 0; i < passageRuleInfoList.size(); i++) {
            PassageRuleInfo passageRuleInfo = passageRuleInfoList.get(i);
            names[i] = passageRuleInfo.getRuleName();
        }

        String join = StringUtils.join(names, ",");
        // Null rule names join as empty text, so two null names give "," and map to empty.
        if (StringUtils.isEmpty(join) || join.equals(",")) {
            return "";
        }
        return join;
    }

    private String getPicPathLastName(String picPath) {
        String lastName = picPath.substring(picPath.lastIndexOf("/") + 1);
        return lastName;
    }

    private String changeLastPicName2PicName(String picLastName, int index) {
        String picName = picLastName.substring(0, picLastName.indexOf("@")) + "-" + index + picLastName.substring(picLastName.indexOf("."));
        return picName;
    }

    private String changeLastPicName2PicName(String picLastName, String suffix) {
        String picName = picLastName.substring(0, picLastName.indexOf("@")) + "-" + suffix + picLastName.substring(picLastName.indexOf("."));
        return picName;
    }

    private String changeObject2String(Object o) {
        return o != null ? o.toString() : "";
    }


    private Boolean visitorsVehiclesAuthorize(Person person) {
        String plateNo = person.getPlateNo();
        Long startTimeUTC = person.getStartTimeUTC();
        Long endTimeUTC = person.getEndTimeUTC();
        List<String> positionIds = person.getPositionIds();

        VisitorIssueXo visitorIssueXo = new VisitorIssueXo();
        visitorIssueXo.setPersonId(person.getPersonId());
        List<VisitorIssueXo.VisitorIssueVehiclesXo> visitorIssueVehiclesXoList = new ArrayList<>();

        if (StringUtils.isNotEmpty(plateNo)) {
            if (positionIds != null && positionIds.size() > 0) {
                List<Long> longPositionIds;
                try {
                    // One non-numeric position id makes the whole call return false without
                    // contacting the IPMS client.
                    longPositionIds = positionIds.stream().map(Long::parseLong).collect(Collectors.toList());
                } catch (Exception e) {
                    logger.error(e);
                    return false;
                }
                // Times are divided by 1000 with truncation, e.g. 1700000000999 gives
                // "1700000000". A null start or end time throws on unboxing.
                VisitorIssueXo.VisitorIssueVehiclesXo visitorIssueVehiclesXo = new VisitorIssueXo.VisitorIssueVehiclesXo(plateNo, "" + startTimeUTC / 1000, "" + endTimeUTC / 1000, longPositionIds);
                visitorIssueVehiclesXoList.add(visitorIssueVehiclesXo);
            } else {
                // Without positions only the plate is sent, with no time window.
                VisitorIssueXo.VisitorIssueVehiclesXo visitorIssueVehiclesXo = new VisitorIssueXo.VisitorIssueVehiclesXo();
                visitorIssueVehiclesXo.setPlateNo(plateNo);
                visitorIssueVehiclesXoList.add(visitorIssueVehiclesXo);
            }
        }
        // With no plate the vehicle list is empty, but the visitor is still sent.
        visitorIssueXo.setVehicles(visitorIssueVehiclesXoList);

        Boolean isSuccess = ipmsClient.addVisitor(visitorIssueXo);
        return isSuccess;
    }

    // Starts a single background worker that deletes queued pictures in batches.
    private void initDeletePicsTask() {
        // compareAndSet lets only the first caller start the worker, even under concurrent calls,
        // so at most one consumer ever drains the queue; every later call does nothing. The worker
        // loops forever and keeps its pool thread.
        if (deletePicAtomicInitFlag.compareAndSet(false, true)) {
            ThreadPoolUtils.DELETE_PERSONS_PICTURES_POOL.execute(() -> {
                while (true) {
                    try {
                        String pic = deletePicturesQueue.take();
                        List<String> pics = new ArrayList<>();
                        pics.add(pic);
                        // take() blocks until one path arrives, then drainTo adds up to 200 more
                        // without waiting, so each pass deletes at most 201 pictures.
                        deletePicturesQueue.drainTo(pics, 200);
                        if (CollectionUtils.isNotEmpty(pics)) {
                            for (String string : pics) {
                                Base64ImageUtil.deleteImage(string);
                            }
                        }
                    } catch (Exception e) {
                        // An exception from one delete ends the pass; the remaining paths of that
                        // batch are not put back on the queue.
                        logger.error(e);
                    } finally {
                        try {
                            // The 2 ms pause runs after every pass, including a failed one, so
                            // repeated failures cannot spin the thread at full speed.
                            Thread.sleep(2);
                        } catch (Exception e) {
                            logger.error(e);
                        }
                    }
                }
            });
        }
    }

    public List<Long> findRolesByResource(String id, Integer type) {
        String roles = personOrganizationDao.findRolesByResource(id, type);
        if(roles == null) {
            return null;
        }
        // Roles are colon-separated and empty segments are skipped, e.g. ":3::7:" gives [3, 7]. A
        // non-numeric segment throws NumberFormatException. A null from the DAO returns null, not
        // an empty list.
        String[] roleArray = roles.split(":");
        List<Long> roleList = new ArrayList<>();
        for (int i = 0; i < roleArray.length; i++) {
            if(("").equals(roleArray[i])) {
                continue;
            }
            roleList.add(Long.parseLong(roleArray[i]));
        }
        return roleList;
    }

    /**
     * Returns true when exactly one side has groups, or when the two sets of group ids differ.
     * Order and duplicates are ignored, and ids are compared as text.
     */
    public boolean checkFaceGroupChange(Person dbperson, Person person) {
        List<FaceComparison> dbFaceComparisons = dbperson.getFaceComparisons();
        List<FaceComparisonInfo> faceComparisonGroups = null;

        if (person.getPersonFaceComparison() != null) {
            faceComparisonGroups = person.getPersonFaceComparison().getFaceComparisonGroups();
        }
        if (CollectionUtils.isEmpty(dbFaceComparisons) && CollectionUtils.isEmpty(faceComparisonGroups)) {
            return false;
        }

        if (!CollectionUtils.isEmpty(dbFaceComparisons) && !CollectionUtils.isEmpty(faceComparisonGroups)) {
            Set<String> comparisonGroupIds = faceComparisonGroups.stream().map(info -> info.getFaceComparisonGroupId() + "").collect(Collectors.toSet());
            Set<String> dbFaceComparisonGroupIds = dbperson.getFaceComparisons().stream().map(o -> o.getFaceComparisonGroupId() + "").collect(Collectors.toSet());

            List<String> variableList = CollectionUtils.subtract(dbFaceComparisonGroupIds, comparisonGroupIds).stream().map(groupId -> groupId.toString()).collect(Collectors.toList());
            List<String> variableRevList = CollectionUtils.subtract(comparisonGroupIds, dbFaceComparisonGroupIds).stream().map(groupId -> groupId.toString()).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(variableList) && CollectionUtils.isEmpty(variableRevList)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    public void notifyUserPersonDelete(List<String> allPersonIdList, List<String> successList, ObmsMessageTypeEnum typeEnum, List<RolePersonListBo> data) {
        if(!CollectionUtils.isEmpty(data)) {
            data.forEach(rolePersonListBo -> {
                // Equal sizes are taken to mean every delete succeeded, and the lists are passed
                // on untouched. Otherwise failed ids are removed in place from the caller's lists,
                // and a role may be notified with an empty list.
                if(successList.size() != allPersonIdList.size()) {
                    List<String> personList = rolePersonListBo.getPersonIdList();
                    Iterator<String> it = personList.iterator();
                    while (it.hasNext()) {
                        String id = it.next();
                        if (!successList.contains(id)) {
                            it.remove();
                        }
                    }
                }
            });
            personEventNotify.notifyRolePersonChange(data, typeEnum);
        }
    }

    /**
     * Returns null for an empty id list and an empty list when no role matches. With resourceType
     * 1 the resources are organization codes; with 4 they are face comparison group ids.
     */
    public List<RolePersonListBo> getRolePersonListByPersonIds(List<String> personIdList, Integer resourceType, Person person) {
        // 1: resources are the persons' organizations;
        // 4: resources are the persons' face comparison groups;
        if (org.springframework.util.CollectionUtils.isEmpty(personIdList)) {
            logger.info("the personIdList is null,can't get role-personList by ids");
            return null;
        }
        List<String> resourceIdList = new ArrayList<>();
        HashMap<String, List<String>> resourcePersonRelation = new HashMap<>();
        switch (resourceType){
            case 1:
                List<Person> personList = new ArrayList<>();
                if(person != null){
                    // A given person replaces the DAO lookup, so personIdList only has to be
                    // non-empty.
                    personList.add(person);
                }else{
                    personList = personDao.findPersonInfoByIdsWithAuthority(personIdList);
                }
                if (CollectionUtils.isEmpty(personIdList)) {
                    break;
                }
                for (Person i : personList) {
                    String orgCodes = i.getOrgCodes();
                    if (StringUtils.isNotEmpty(orgCodes)) {
                        List<String> personOrgCodes = PersonOrgUtil.splitOrgWithColon(orgCodes);
                        resourceIdList.addAll(personOrgCodes);
                    } else {
                        resourceIdList.add(i.getOrgCode());
                    }
                }
                // Keys are created first, so each person is added only under organizations
                // collected above.
                resourceIdList.stream().distinct().forEach(p -> resourcePersonRelation.put(p, new ArrayList<>()));
                personList.forEach(p -> {
                    String orgCodes = p.getOrgCodes();
                    if (StringUtils.isNotEmpty(orgCodes)) {
                        List<String> personOrgCodes = PersonOrgUtil.splitOrgWithColon(orgCodes);
                        personOrgCodes.forEach(key -> {
                            if (resourcePersonRelation.containsKey(key)) {
                                resourcePersonRelation.get(key).add(p.getPersonId());
                            }
                        });
                    } else {
                        if (resourcePersonRelation.containsKey(p.getOrgCode())) {
                            resourcePersonRelation.get(p.getOrgCode()).add(p.getPersonId());
                        }
                    }
                });
                break;
            case 4:
                List<FaceComparison> personFaceComparisonList = new ArrayList<>();
                if(person != null && (!CollectionUtils.isEmpty(person.getFaceComparisons()) ||
                        null != person.getPersonFaceComparison() && !CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups()))){
                    // Stored face comparisons win over requested groups. Requested groups take
                    // their person id from the face comparison holder.
                    if(!CollectionUtils.isEmpty(person.getFaceComparisons())) {
                        personFaceComparisonList.addAll(person.getFaceComparisons());
                    } else if(!CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups())){
                        List<FaceComparison> personFaceComparisons = person.getPersonFaceComparison().getFaceComparisonGroups().stream().map(bean -> {
                            FaceComparison faceComparison = new FaceComparison();
                            faceComparison.setPersonId(person.getPersonFaceComparison().getPersonId());
                            faceComparison.setFaceComparisonGroupId(bean.getFaceComparisonGroupId());
                            return faceComparison;
                        }).collect(Collectors.toList());
                        personFaceComparisonList.addAll(personFaceComparisons);
                    }
                }
                else {
                    List<FaceComparison> list = personDao.pureFindFaceByPersonIds(personIdList);
                    personFaceComparisonList = getDSSFaceComparisons(list);
                }
                if(CollectionUtils.isEmpty(personFaceComparisonList)){
                    break;
                }
                List<Long> faceRepository = personFaceComparisonList.stream().map(FaceComparison::getFaceComparisonGroupId).distinct().collect(Collectors.toList());
                // Group ids become text keys, matching the id type findRolesByResource expects.
                resourceIdList = faceRepository.stream().map(String::valueOf).collect(Collectors.toList());
                resourceIdList.forEach(p-> resourcePersonRelation.put(p,new ArrayList<>()));
                personFaceComparisonList.forEach(p->{
                    String key = String.valueOf(p.getFaceComparisonGroupId());
                    if(resourcePersonRelation.containsKey(key)){
                        resourcePersonRelation.get(key).add(p.getPersonId());
                    }
                });
                break;
            default:break;
        }
        HashMap<Long,List<String>> rolePersonListRelation = new HashMap<>();
        if(CollectionUtils.isNotEmpty(resourcePersonRelation.keySet())){
            resourcePersonRelation.keySet().forEach(resourceId -> {
                List<Long> roleList = findRolesByResource(resourceId, resourceType);
                if(!CollectionUtils.isEmpty(roleList)){
                    // A role reached through several resources collects the persons of each, so
                    // the same person can appear twice in one role's list.
                    roleList.forEach(role -> {
                        if(!rolePersonListRelation.containsKey(role)){
                            rolePersonListRelation.put(role,new ArrayList<>());
                        }
                        rolePersonListRelation.get(role).addAll(resourcePersonRelation.get(resourceId));
                    });
                }
            });
        }


        List<com.lanlavo.obms.restapi.api.v1s1.person.bo.RolePersonListBo> listBos = new ArrayList<>();
        // HashMap iteration gives no fixed order of roles.
        for(Map.Entry<Long,List<String>> entry : rolePersonListRelation.entrySet()) {
            listBos.add(new com.lanlavo.obms.restapi.api.v1s1.person.bo.RolePersonListBo(entry.getKey(),entry.getValue()));
        }
        return listBos;
    }

    public List<RolePersonListBo> mergeRolePersonList(List<RolePersonListBo> firstList, List<RolePersonListBo> secondList, List<RolePersonListBo> thirdList) {
        List<RolePersonListBo> temp = new ArrayList<>();
        if (!CollectionUtils.isEmpty(firstList)) {
            temp.addAll(firstList);
        }
        if (!CollectionUtils.isEmpty(secondList)) {
            temp.addAll(secondList);
        }
        if (!CollectionUtils.isEmpty(thirdList)) {
            temp.addAll(thirdList);
        }
        List<RolePersonListBo> listBos = new ArrayList<>();
        if(!CollectionUtils.isEmpty(temp)){
            HashMap<Long,List<String>> tempHm = new HashMap<>();
            temp.forEach(p->{
                Long roleId = p.getRole();
                List<String> personList = p.getPersonIdList();
                if(tempHm.containsKey(p.getRole())) {
                    // This appends into the later entry's own list, so the caller's
                    // RolePersonListBo is changed, and an unmodifiable list would throw here.
                    // Example: role 5 with [b,c] after [a,b] gives [b,c,a].
                    personList.addAll(tempHm.get(p.getRole()));
                    // Duplicates are removed only for roles seen more than once; a role seen once
                    // keeps its list unchanged.
                    personList = personList.stream().distinct().collect(Collectors.toList());
                }
                tempHm.put(roleId,personList);
            });
            Iterator<Long> iterator = tempHm.keySet().iterator();
            while (iterator.hasNext()) {
                Long role = iterator.next();
                List<String> personList = tempHm.get(role);
                listBos.add(new com.lanlavo.obms.restapi.api.v1s1.person.bo.RolePersonListBo(role, personList));
            }
        }

        return listBos;
    }

    /**
     * A null field list leaves the person unchanged. Only enabled fields are applied.
     */
    private void addUserDefinedInfo(Person person, List<PersonUserDefinedFieldXo> fieldsXo, boolean update) {
        if(fieldsXo == null) {
            return;
        }
        List<PersonUserDefinedFieldXo> userDefinedFields = fieldsXo;
        List<PersonUserDefinedField> userDefinedFieldList = personDefinedFieldService.getUserDefinedFieldList();
        Map<String, String> idWithFieldIdMap = new HashMap<>();
        List<String> dbIds = new ArrayList<>();
        if(!org.springframework.util.CollectionUtils.isEmpty(userDefinedFieldList)){
            userDefinedFieldList.forEach(p->idWithFieldIdMap.put(String.valueOf(p.getId()),String.valueOf(p.getFieldId())));
            dbIds = userDefinedFieldList.stream().filter(field -> field.getFieldEnable() == 1).map(field -> field.getId()).map(String::valueOf).collect(Collectors.toList());
        }
        if(CollectionUtils.isEmpty(dbIds)){
            logger.info("no userDefined enable field,not deal add/update person: "+person.getId());
            return;
        }
        if(!org.springframework.util.CollectionUtils.isEmpty(userDefinedFields)){
            for(PersonUserDefinedFieldXo field : userDefinedFields){
                String dbFieldId = "";
                // The request's fieldId is matched against the stored row id, and the row's own
                // fieldId picks the slot. Example: enabled row id 12 with fieldId 3 makes request
                // field "12" set field 3.
                if(dbIds.contains(field.getFieldId())){
                    dbFieldId = idWithFieldIdMap.get(field.getFieldId());
                }
                if(StringUtil.isEmpty(dbFieldId)){
                    logger.info("addUserDefinedInfo failed with "+person.getId()+" with his/her fieldId:"+field.getFieldId()+", because db has no such field defined or field not enable.");
                    continue;
                }
                // Slots outside 1 to 10 are ignored. A repeated field overwrites the earlier
                // value.
                switch(dbFieldId){
                    case "1" : person.setUserDefineField_1(field.getFieldValue());break;
                    case "2" : person.setUserDefineField_2(field.getFieldValue());break;
                    case "3" : person.setUserDefineField_3(field.getFieldValue());break;
                    case "4" : person.setUserDefineField_4(field.getFieldValue());break;
                    case "5" : person.setUserDefineField_5(field.getFieldValue());break;
                    case "6" : person.setUserDefineField_6(field.getFieldValue());break;
                    case "7" : person.setUserDefineField_7(field.getFieldValue());break;
                    case "8" : person.setUserDefineField_8(field.getFieldValue());break;
                    case "9" : person.setUserDefineField_9(field.getFieldValue());break;
                    case "10" : person.setUserDefineField_10(field.getFieldValue());break;
                    default: break;
                }
            }
        }
    }

    /**
     * Sets the display columns of each vehicle record and groups the records by owner id, in input
     * order. Null or empty input gives an empty map. The records themselves are changed, including
     * their car group lists.
     */
    private Map<String, List<ExportVehicleListRecord>> getPersonVehicleMap(List<ExportVehicleListRecord> vehicleRecords, Map<String, String> groupNameMap, Map<String, String> carColorNameMap, Map<String, String> carBrandNameMap, Timezone timeZone) {
        Map<String, List<ExportVehicleListRecord>> personVehicleMap = new HashMap<>();
        if (!CollectionUtils.isEmpty(vehicleRecords)) {
            for(ExportVehicleListRecord vehicleListRecord : vehicleRecords) {
                String entranceName = "";
                String entranceTimeName = "";
                String surveyName = "";
                if (!CollectionUtils.isEmpty(vehicleListRecord.getCarGroupBeans())) {
                    List<CarGroup> carGroupBeans = vehicleListRecord.getCarGroupBeans();
                    if (!CollectionUtils.isEmpty(carGroupBeans)) {
                        List<CarGroup> surveyGroupList = carGroupBeans.stream()
                                .filter(f -> f.getType().equals(3))
                                .collect(Collectors.toList());
                        // Takes the type 3 groups out of the record's own list, so they go only to
                        // the survey column, and later readers of getCarGroupBeans no longer see
                        // them.
                        carGroupBeans.removeAll(surveyGroupList);

                        // groupingBy needs a non-null parking lot name on every remaining group.
                        // The map is a HashMap, so the order of lots in the text is not fixed.
                        Map<String, List<CarGroup>> carGroupMap = carGroupBeans.stream().collect(Collectors.groupingBy(CarGroup::getParkingLotName));
                        StringBuilder entranceNames = new StringBuilder();
                        StringBuilder entranceTimeNames = new StringBuilder();
                        StringBuilder surveyNames = new StringBuilder();
                        // Example: lot "A" with groups g1 and g2 gives "A(g1,g2);". Names found in
                        // groupNameMap are shown mapped.
                        carGroupMap.forEach((ke, va) -> {
                            entranceNames.append(ke).append("(");

                            va.forEach(carGroup -> {
                                String groupName = carGroup.getName();
                                if (groupNameMap.containsKey(groupName)) {
                                    groupName = groupNameMap.get(carGroup.getName());
                                }
                                entranceNames.append(groupName).append(",");
                            });
                            // Each group list from groupingBy has at least one entry, so a
                            // trailing comma is always there to remove.
                            entranceNames.deleteCharAt(entranceNames.lastIndexOf(","));
                            entranceNames.append(");");
                            // Only the first group of a lot decides the long-term flag and the
                            // time range, so groups of one lot are taken to share them. Long-term
                            // lots and a null flag get no time entry.
                            Integer entranceLongTerm = va.get(0).getEntranceLongTerm();
                            if(null!=entranceLongTerm&& TrueFalse.TRUE.getIntCode()!=entranceLongTerm){
                                entranceTimeNames.append(ke).append("(");
                                //起始结束时间
                                Long beginDate = va.get(0).getBeginDateUtc();
                                Long endDate = va.get(0).getEndDateUtc();
                                // The UTC values are in milliseconds and are divided by 1000 to
                                // get seconds. Example: 1700000000000 becomes 1700000000. A
                                // missing end gives "begin-".
                                String beginDateStr = beginDate == null ? "" : TimezoneUtil.displayDateColumn(beginDate / 1000, timeZone, false, DateUtil.DEFAULT_DATE_TIME_EN);
                                String endDateStr = endDate == null ? "" : TimezoneUtil.displayDateColumn(endDate / 1000, timeZone, false, DateUtil.DEFAULT_DATE_TIME_EN);
                                entranceTimeNames.append(beginDateStr).append("-").append(endDateStr).append(");");
                            }
                        });

                        surveyGroupList.forEach(carGroup -> {
                            if (groupNameMap.containsKey(carGroup.getName())) {
                                surveyNames.append(groupNameMap.get(carGroup.getName())).append(",");
                            } else {
                                surveyNames.append(carGroup.getName()).append(",");
                            }
                        });

                        if (entranceNames.length() > 0) {
                            entranceName = entranceNames.toString();
                        }

                        if (entranceTimeNames.length() > 0) {
                            entranceTimeName = entranceTimeNames.toString();
                        }

                        if (surveyNames.length() > 0) {
                            // Removes only the trailing comma. The entrance columns keep their
                            // trailing ";".
                            surveyName = surveyNames.substring(0, surveyNames.length() - 1);
                        }
                    }
                }
                vehicleListRecord.setEntranceGroups(entranceName);
                vehicleListRecord.setEntranceGroupTimes(entranceTimeName);
                vehicleListRecord.setSurveyGroups(surveyName);

                // "001" gets a fixed name. Any other code is looked up under the hash of its
                // parent, which is the code without its last three characters. Example: "001002"
                // reads field "001002" from "person_org:name:001". A null code, or one shorter
                // than three characters, throws here.
                if ("001".equals(vehicleListRecord.getOrgCode())) {
                    vehicleListRecord.setOrgName("All Persons and Vehicles");
                } else {
                    String orgName = (String) baseCache.hashGet("person_org:name:" + vehicleListRecord.getOrgCode().substring(0, vehicleListRecord.getOrgCode().length() - 3), vehicleListRecord.getOrgCode());
                    vehicleListRecord.setOrgName(orgName);
                }

                // Codes are replaced by the names from the lookup maps. A code missing from a map
                // becomes null.
                vehicleListRecord.setCarColor(carColorNameMap.get(vehicleListRecord.getCarColor()));
                vehicleListRecord.setCarBrand(carBrandNameMap.get(vehicleListRecord.getCarBrand()));

                vehicleListRecord.setEntranceBeginDateStr(vehicleListRecord.getEntranceBeginDate() == null ? "" : DateUtil.convertDate2String(vehicleListRecord.getEntranceBeginDate(), "yyyy-MM-dd HH:mm:ss"));
                vehicleListRecord.setEntranceEndDateStr(vehicleListRecord.getEntranceEndDate() == null ? "" : DateUtil.convertDate2String(vehicleListRecord.getEntranceEndDate(), "yyyy-MM-dd HH:mm:ss"));
                vehicleListRecord.setSurveyBeginDateStr(vehicleListRecord.getSurveyBeginDate() == null ? "" : DateUtil.convertDate2String(vehicleListRecord.getSurveyBeginDate(), "yyyy-MM-dd HH:mm:ss"));
                vehicleListRecord.setSurveyEndDateStr(vehicleListRecord.getSurveyEndDate() == null ? "" : DateUtil.convertDate2String(vehicleListRecord.getSurveyEndDate(), "yyyy-MM-dd HH:mm:ss"));

                // A null owner id is a valid HashMap key, so those records are grouped together
                // under null.
                if (personVehicleMap.get(vehicleListRecord.getOwnerId()) == null) {
                    personVehicleMap.put(vehicleListRecord.getOwnerId(), new ArrayList<>(Arrays.asList(vehicleListRecord)));
                } else {
                    personVehicleMap.get(vehicleListRecord.getOwnerId()).add(vehicleListRecord);
                }
            }
        }
        return personVehicleMap;
    }

    /**
     * Maps active codes (stat 1) to their names translated for the locale. Every item name
     * starting with the Palestinian prefix uses one shared resource key.
     */
    private Map<String, String> getAvailableMap(String itemType, Locale locale) {
        SysCodeBean queryBean  = new SysCodeBean();
        queryBean.setItemType(itemType);
        queryBean.setStat(1);
        List<SysCodeBean> sysCodeList = sysCodeDao.readSysCode(queryBean);
        Map<String, String> availableMap = new HashMap<>(sysCodeList.size());
        for(SysCodeBean bean : sysCodeList){
            if(StringUtils.isNotBlank(bean.getItemName())
                    && bean.getItemName().startsWith("dict.country.Palestinian")){
                bean.setItemName("dict.country.Palestinian");
            }
            availableMap.put(bean.getItemCode(), ResourceBundleUtil.get(bean.getItemName(), locale));
        }
        return availableMap;
    }

    /**
     * The reverse of getAvailableMap: translated name to code. If two codes translate to the same
     * name, the later one wins.
     */
    private Map<String, String> getAvailableNameCodeMap(String itemType, Locale locale) {
        SysCodeBean querybean  = new SysCodeBean();
        querybean.setItemType(itemType);
        querybean.setStat(1);
        List<SysCodeBean> sysCodeList = sysCodeDao.readSysCode(querybean);
        Map<String, String> availableMap = new HashMap<>(sysCodeList.size());
        for(SysCodeBean bean : sysCodeList){
            if(StringUtils.isNotBlank(bean.getItemName())
                    && bean.getItemName().startsWith("dict.country.Palestinian")){
                bean.setItemName("dict.country.Palestinian");
            }
            availableMap.put(ResourceBundleUtil.get(bean.getItemName(), locale), bean.getItemCode());
        }
        return availableMap;
    }

    /**
     * Checking whether the detailed access rule name is correct.
     * @param ruleNames [ABC, DEF]
     * @return map with the found rule ids ("idList"), the unknown names ("nameList") and the name count ("size")
     */
    private Map<String, List<String>> checkRuleNameExist(String ruleNames) {
        // A full-width comma takes precedence. If it occurs anywhere, half-width commas stay
        // inside names. Example: "A，B,C" gives ["A", "B,C"]. Names are not trimmed, so " B" does
        // not match "B".
        String zh_dot = "，";
        String en_dot = ",";
        String[] names;
        if (ruleNames.contains(zh_dot)) {
            names = ruleNames.split(zh_dot);
        } else if (ruleNames.contains(en_dot)) {
            names = ruleNames.split(en_dot);
        } else {
            names = new String[]{ruleNames};
        }
        List<String> idList = new ArrayList<>(names.length);
        List<String> nameList = new ArrayList<>(names.length);
        // If two rules share a name, the id read last wins.
        List<PassageRuleInfo> allRuleInfos = passageRuleMapper.getAllRuleInfos();
        Map<String, String> name2Id = new HashMap<>();
        if (CollectionUtils.isNotEmpty(allRuleInfos)) {
            allRuleInfos.forEach(p -> name2Id.put(p.getRuleName(), String.valueOf(p.getRuleId())));
        }
        for (String name : names) {
            String id = name2Id.get(name);
            if (id != null) {
                idList.add(id);
            } else {
                nameList.add(name);
            }
        }
        Map<String, List<String>> resultMap = new HashMap<>(3);
        resultMap.put("idList", idList);
        resultMap.put("nameList", nameList);
        // "size" counts all split names, known and unknown. It is stored as a one-element string
        // list to fit the map type.
        resultMap.put("size", Collections.singletonList(""+names.length));
        return resultMap;
    }

    /**
     * 上传头像到指定位置
     *
     * @param personId
     * @param facePicture
     * @param picDir
     * @return
     */
    public String uploadPersonPic(String personId, String facePicture, String picDir) {
        // Returns "" when no picture is given, and null on any failure or on a file outside
        // picDir. Otherwise it returns the stored path relative to Constants.projectPath.
        String headPicPath;
        if (!StringUtil.isEmpty(facePicture)) {
            // "@1@" marks a head picture, against "@2@" in uploadFacePic. The millisecond
            // timestamp keeps repeated uploads for one person apart.
            String picName = personId + "@1@" + System.currentTimeMillis() + ".jpg";
            headPicPath = "upload/obms/headPic/" + picName;
            try {
                File uploadFacePic = new File(picDir + File.separator + facePicture);
                // Checked before copying, so a name such as "../x" cannot copy a file from outside
                // picDir.
                if (!isInsideDir(picDir, uploadFacePic)) {
                    return null;
                }
                String headPicRealPath = Constants.projectPath + headPicPath;
                File headPic = new File(headPicRealPath);
                FileUtils.copyFile(uploadFacePic, headPic);
                // The stored copy is made read-only once written.
                FileUtil.setFileReadOnlyByFilePath(headPicRealPath);
            } catch (Exception e) {
                return null;
            }
        } else {
            return "";
        }
        return headPicPath;
    }

    /**
     * 上传人员照片到指定位置
     *
     * @param personIdStr
     * @param facePicture2
     * @param picDir
     * @return
     */
    public String uploadFacePic(String personIdStr, String facePicture2, String picDir) {
        String facePicPath;
        if (!StringUtil.isEmpty(facePicture2)) {
            String picName = personIdStr + "@2@" + System.currentTimeMillis() + ".jpg";
            facePicPath = "upload/obms/facePic/" + picName;
            try {
                File uploadFacePic = new File(picDir + File.separator + facePicture2);
                if (!isInsideDir(picDir, uploadFacePic)) {
                    return null;
                }
                String facePicRealPath = Constants.projectPath + facePicPath;
                File facePic = new File(facePicRealPath);
                FileUtils.copyFile(uploadFacePic, facePic);
                FileUtil.setFileReadOnlyByFilePath(facePicRealPath);
            } catch (Exception e) {
                return null;
            }
        } else {
            return "";
        }
        return facePicPath;
    }

    /**
     * Both paths are made absolute and normalized, so "a/../b" is compared as "b". Path.startsWith
     * compares whole name elements, so "/pics2/x" is not inside "/pics". The directory itself does
     * not count as inside.
     */
    private static boolean isInsideDir(String dir, File file) {
        Path base = new File(dir + File.separator).toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        return !target.equals(base) && target.startsWith(base);
    }

    /**
     * The template is picked by the supported language of the locale, for example
     * "person-importPictureFail-en.xlsx". A missing template or a failed target file throws. A
     * failed copy returns null.
     */
    public File getExportPersonPictureTemplateFile(String fileName, Locale locale, Long userId) {
        String sourceName = "person-importPictureFail";
        String lan = ExportFileUtils.getSupportTemplateLocal(locale).getLanguage();
        sourceName += "-" + lan + ".xlsx";
        File fromTemplate = new File(IMPORT_PERSON_PIC_TEMPLATE_PATH + sourceName);
        if (!fromTemplate.exists()) {
            logger.error("person import picture failed template is not exist");
            throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
        }
        File destFile = FileUtil.createNewFile(getOpenFilePath(userId) + File.separator + fileName + "."+ FileFormateEnum.XLSX.getType());
        if(null==destFile || destFile.isDirectory() || !destFile.exists()){
            logger.error("create destfile error.");
            throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
        }
        try{
            FileUtils.copyFile(fromTemplate, destFile);
            return destFile;
        }catch(IOException e){
            logger.error(e);
            return null;
        }
    }

    public MailService.SendResult sendPersonVdpInfo(String password, String mailAddress, String vdpUserName,Locale locale) {
        MailMessage mailMessage = new MailMessage();
        MailAddress address = new MailAddress();
        address.setAddress(mailAddress);
        List<MailAddress> addressList = Arrays.asList(address);
        mailMessage.setReceivers(addressList);
        // The mapping IP is used when it is set. Otherwise the center IP is used.
        String serverIp = StringUtil.isEmpty(HotDataConsts.WEB_MAPPING_IP)?HotDataConsts.WEB_CENTER_IP:HotDataConsts.WEB_MAPPING_IP;
        String port = HotDataConsts.WEB_CENTER_NGINX_HTTPS_PORT;
        // Message arguments in order: {0} user name, {1} password, {2} server address, {3} HTTPS
        // port.
        String message = MessageFormat.format(i18nUtil.getMessage("ac.person.vdp.register.email.message", locale), vdpUserName,password,serverIp,port);
        String subject = i18nUtil.getMessage("ac.person.vdp.register.email.subject", locale);
        mailMessage.setMessage(message);
        mailMessage.setSubject(subject);

        // overGenerate false reuses a QR image already generated today for this user under the
        // same name.
        addAttachmentPaths(mailMessage, false, i18nUtil.getMessage("vtalk.app.qrcode.downLoad", locale), "https://app.example/html/u6953s/index.html");

        MailService mailService = MailService.getInstance();
        mailService.init();
        // The mail is sent synchronously, and its result is returned to the caller.
        return mailService.sendMessageSync(mailMessage);
    }

    /**
     * add attachmentPaths
     * @param sendMessage
     * @param overGenerate
     */
    private void addAttachmentPaths(MailMessage sendMessage, Boolean overGenerate, String picName, String content) {
        try {
            Long userId = RequestContextHolder.getRequestContext().getTokenInfo().getUserId();
            File tempDirFile = new File(tempPath + DateUtil.getDate(new Date()) + File.separator + ExportFileUtils.getExportFileUserFolder(userId)  + File.separator);
            if (!tempDirFile.exists()) {
                FileUtils.forceMkdir(tempDirFile);
            }
            generateQRCode(picName, content, overGenerate);
            // Must match the folder and name createQRCode writes: the same date and user folder,
            // plus picName and ".png".
            String filePath = tempPath + DateUtil.getDate(new Date()) + File.separator + ExportFileUtils.getExportFileUserFolder(userId)  + File.separator
                    + picName + ".png";
            // Appends to an existing attachment list, so that list must be mutable.
            if (CollectionUtils.isNotEmpty(sendMessage.getAttachmentPaths())) {
                sendMessage.getAttachmentPaths().add(filePath);
            } else {
                List<String> filePaths = new ArrayList<>();
                filePaths.add(filePath);
                sendMessage.setAttachmentPaths(filePaths);
            }
        } catch (Exception e) {
            logger.error("add attachmentPaths error", e.getCause());
        }
    }

    /**
     * generate QRCode
     *
     * @param content
     * @return
     */
    public String generateQRCode(String fileName, String content, Boolean overGenerate) {
        // Needs a request context with a token, so it only works inside a user request.
        Long userId = RequestContextHolder.getRequestContext().getTokenInfo().getUserId();
        StringBuilder filePath = new StringBuilder().append(tempPath + DateUtil.getDate(new Date()) + File.separator + ExportFileUtils.getExportFileUserFolder(userId) + File.separator)
                .append(fileName);
        File file = new File(filePath.toString());
        // Regenerates when overGenerate is true or when nothing exists at the returned path.
        if (overGenerate || !file.exists()) {
            try {
                createQRCode(fileName, content);
            } catch (UnsupportedEncodingException e) {
                logger.error("create qrcode error", e.getCause());
            }
        }
        return filePath.toString();
    }

    private void createQRCode(String fileName, String contents)
            throws UnsupportedEncodingException {
        Long userId = RequestContextHolder.getRequestContext().getTokenInfo().getUserId();
        // Fixed 330 x 327 pixel image with no quiet-zone margin.
        int width = 330;
        int height = 327;
        int margin = 0;
        try {
            BufferedImage image = QRCodeUtil.createQRCode(
                    contents, width, height, margin, false,
                    StringUtils.EMPTY);
            QRCodeUtil.generateQRCodeToPath(
                    image, tempPath  + DateUtil.getDate(new Date()) + File.separator + ExportFileUtils.getExportFileUserFolder(userId)
                            + File.separator, fileName, "png");
        } catch (Exception e) {
            logger.error("create error", e.getCause());
        }
    }


    /**
     * Returns "roomId#N" with N unused within the room, or null for an empty room id. Example:
     * "R1#105".
     */
    private String generateCallNumber(String roomId) {
        if (StringUtil.isEmpty(roomId)) {
            return null;
        }
        List<String> listNumb = userDao.findCallNumberByRoomId(roomId);
        List<Integer> numbersDB = new ArrayList<>();
        if (!CollectionUtils.isEmpty(listNumb)) {
            // Only the part after the last "#" is read as the number. Entries without "#" are
            // ignored.
            for (Object element : listNumb) {
                String callNum = (String) element;
                if (null != callNum && callNum.contains("#")) {
                    String[] splits = callNum.split("#");
                    numbersDB.add(NumberUtils.toInt(splits[splits.length - 1]));
                }
            }
        }
        // The first number in a room is always 101.
        Integer num = 101;
        SecureRandom random = new SecureRandom();
        if (!CollectionUtils.isEmpty(numbersDB)) {
            int flag = 0;
            do {
                // 限制101-198
                num = random.nextInt(98) + 101;
                flag++;
                // If 100 draws in a row are taken, the call fails with a parameter error rather
                // than looping for ever.
                if (flag > 100) {// 尝试超过100次直接抛出异常
                    throw new BusinessException(ReturnCode.Param_Error);
                }
            } while (numbersDB.contains(num));
        }

        return roomId + "#" + num;
    }

    public List<Person> getPersonOrgInfoByIds(List<String> checkPersonIds) {
        return personDao.getPersonOrgByPersonIds(checkPersonIds);
    }

    /**
     * 保存/更新/编辑的时候，将要操作的人脸比对库合并到一起
     * @param personXo
     * @return
     */
    public Set<String> getComparisonGroupIds(PersonXo personXo) {
        // Merges the single id and the id list into one set, so duplicates collapse. A null input
        // gives an empty set.
        Set<String> comparisonGroupIds = new HashSet<>();
        if (personXo != null && personXo.getFaceComparisonInfo() != null) {
            String faceComparisonGroupId = personXo.getFaceComparisonInfo().getFaceComparisonGroupId();
            List<String> faceComparisonGroupIds = personXo.getFaceComparisonInfo().getFaceComparisonGroupIds();
            if (!CollectionUtils.isEmpty(faceComparisonGroupIds)) {
                comparisonGroupIds.addAll(faceComparisonGroupIds);
            }
            if (!StringUtils.isEmpty(faceComparisonGroupId)) {
                comparisonGroupIds.add(faceComparisonGroupId);
            }
        }
        return comparisonGroupIds;
    }

    /**
     * 保存、更新、编辑人员的时候，对比对库增加、删除
     * @param dbPerson
     * @param person
     * @param authorizeIds
     * @param unAuthorizeIds
     */
    public void comparisonGroupInfoDispatcher(Person dbPerson,Person person, List<String> authorizeIds
    , List<Long> unAuthorizeIds){
        // Compares the groups chosen on the page with those stored. Page-only ids go to
        // authorizeIds as strings, and stored-only ids go to unAuthorizeIds. Both lists are
        // appended to, never cleared, and neither list may be null.
        List<FaceComparison> dbComparisonList = dbPerson.getFaceComparisons();//业务库中人脸比对库
        List<FaceComparisonInfo> comparisonList = person.getPersonFaceComparison().getFaceComparisonGroups();//web页面操作后
        Set<Long> repositoryIdSets = new HashSet<>();
        comparisonList.forEach(comparisonInfo -> {
            boolean updateFlag = false;
            Long faceComparisonGroupId = comparisonInfo.getFaceComparisonGroupId();
            for (FaceComparison dbFaceComparison : dbComparisonList) {
                // Long values are compared with equals, not ==, so ids above 127 still match.
                if (dbFaceComparison.getFaceComparisonGroupId().equals(faceComparisonGroupId)) {
                    // 数据库中已有该比对库，记录其id
                    repositoryIdSets.add(comparisonInfo.getFaceComparisonGroupId());
                    updateFlag = true;
                    break;
                }
            }

            if (updateFlag) {
                // 该条件产生 ，表示当前数据库中已经授权该比对库
            } else {
                // 该条件产生 ，表示当前数据库中没有授权该比对库
                authorizeIds.add("" + comparisonInfo.getFaceComparisonGroupId());
            }
        });
        dbComparisonList.forEach(dbFaceComparison -> {
            Long repositoryId = dbFaceComparison.getFaceComparisonGroupId();
            if (!repositoryIdSets.contains(repositoryId)) {
                unAuthorizeIds.add(dbFaceComparison.getFaceComparisonGroupId());
            }
        });
    }

	// Group names may be separated by ASCII or full-width commas; empty entries are skipped
	private List<String> getFaceComparisonGroupNames(String faceComparisonGroup) {
		List<String> faceComparisonGroupNameList = new ArrayList<>();
		// Null or empty input gives an empty list, never null.
		if(StringUtils.isEmpty(faceComparisonGroup)) {
			return faceComparisonGroupNameList;
		}
		String zh_dot = "，";
		String en_dot = ",";
		String[] faceComparisonGroupNames;
		if(faceComparisonGroup.contains(zh_dot) || faceComparisonGroup.contains(en_dot)) {
			// The pattern is a regex alternation, so "a，b,c" yields a, b and c.
			faceComparisonGroupNames = faceComparisonGroup.split(en_dot + "|" + zh_dot);
		} else {
			faceComparisonGroupNames = new String[]{faceComparisonGroup};
		}
		for(String comparisonName : faceComparisonGroupNames) {
			if(!StringUtils.isEmpty(comparisonName)) {
				faceComparisonGroupNameList.add(comparisonName);
			}
		}
		return faceComparisonGroupNameList;
	}

	// Keeps the face comparisons whose cached repository has source 1
	private List<FaceComparison> getDSSFaceComparisons(List<FaceComparison> faceComparisons) {
		List<FaceComparison> dssFaceComparisons = new ArrayList<>();
		if(CollectionUtils.isEmpty(faceComparisons)) {
			return dssFaceComparisons;
		}
		BaseCache baseCache = SpringContextUtils.getBean(BaseCache.class);
		// Group ids become strings because the hash fields are looked up by string key, e.g. id 7
		// becomes "7".
		List<String> faceComparisonGroupIds = faceComparisons.stream().map(t->""+ t.getFaceComparisonGroupId()).collect(Collectors.toList());
		List<FaceRepositoryBean> faceRepositoryBeans = baseCache.hashMultiGet(CacheName.FaceRepositories.getName(), faceComparisonGroupIds, FaceRepositoryBean.class);
		if(CollectionUtils.isEmpty(faceRepositoryBeans)) {
			// An empty cache result returns the input list unfiltered rather than an empty list,
			// so no comparison is dropped when nothing is cached.
			return faceComparisons;
		}
		// Ids are stringified to match those keys; when two beans share an id, the first source
		// wins.
		Map<String, Integer> repositoryMap = faceRepositoryBeans.stream().collect( Collectors.toMap( o -> String.valueOf(o.getId()) , o -> o.getSource(), (o1,o2)->{return o1;}) );
		dssFaceComparisons = faceComparisons.stream().filter(bean -> Integer.valueOf(1).equals(repositoryMap.get(""+ bean.getFaceComparisonGroupId())))
				.collect(Collectors.toList());
		return dssFaceComparisons;
	}
}
