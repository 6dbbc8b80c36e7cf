package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;

import com.lanlavo.base.service.impl.BaseServiceImpl;
import com.lanlavo.commons.business.BuzFunAuthEnum;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.resourcerole.service.ResourceRoleService;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.EntranceVehicleGroup;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonAccessInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonAuthenticationInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonEntranceInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonFaceComparisonInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonResidentInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;
import com.lanlavo.obms.user.service.UserService;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class PersonServiceImpl extends BaseServiceImpl<Person> implements PersonService {
	
	@Resource
	private UserService userService;
	
	@Resource
	private ResourceRoleService resourceRoleService;
	
	@Override
	public void checkUserFunction(PersonXo personXo, Long userId, Boolean isAdd) {
		String personId = personXo.getBaseInfo().getPersonId();
		
		/** 1、personId为空且非新增 @ 直接通过*/
		if(StringUtil.isEmpty(personId) && !isAdd) {
			return;
		}
		/** 2、查找用户权限 @*/
		List<Long> roleIds = userService.getRoleIdByUserId(userId);
		List<String> functions = resourceRoleService.getMenuFunctionByRoleIds(roleIds);
		if(isAdd) {
			// (1)、证件维护
			if(!functions.contains(BuzFunAuthEnum.PERSON_CREDENTIAL_MAINTENANCE.getFunctionPointCode())) {
				PersonAuthenticationInfoXo authenticationInfoXo = personXo.getAuthenticationInfo();
				if(authenticationInfoXo != null && (CollectionUtils.isNotEmpty(authenticationInfoXo.getCards())
						|| StringUtil.isNotEmpty(authenticationInfoXo.getCombinationPassword())
						|| CollectionUtils.isNotEmpty(authenticationInfoXo.getFingerprints()))) {
					// Any one of cards, combination password or fingerprints is enough to refuse
					// the request.
					throw new BusinessException(ReturnCode.CERTIFICATES_NO_PERMISSION);
				}
			}
			// (2)、车辆维护
			if(!functions.contains(BuzFunAuthEnum.PERSON_VEHICLE_MAINTENANCE.getFunctionPointCode())) {
				PersonEntranceInfoXo personEntranceInfoXo = personXo.getEntranceInfo();
				if(personEntranceInfoXo != null && CollectionUtils.isNotEmpty(personEntranceInfoXo.getVehicles())) {
					throw new BusinessException(ReturnCode.VEHICLE_NO_PERMISSION);
				}
			}
			// (3)、可视对讲维护
			if(!functions.contains(BuzFunAuthEnum.PERSON_VISUAL_INTERCOM_MAINTENANCE.getFunctionPointCode())) {
				PersonResidentInfoXo personResidentInfoXo = personXo.getResidentInfo();
				if(personResidentInfoXo != null && StringUtil.isNotEmpty(personResidentInfoXo.getSipId())) {
					throw new BusinessException(ReturnCode.VIDEO_NO_PERMISSION);
				}
			}
			// (4)、门禁维护
			if(!functions.contains(BuzFunAuthEnum.PERSON_ACCESS_CONTROL_MAINTENANCE.getFunctionPointCode())) {
				PersonAccessInfoXo personAccessInfoXo = personXo.getAccessInfo();
				if(personAccessInfoXo != null && CollectionUtils.isNotEmpty(personAccessInfoXo.getPassageRuleIds())) {
					throw new BusinessException(ReturnCode.ACCESS_NO_PERMISSION);
				}
			}
			
			// (5)、人脸监测布控
			if(!functions.contains(BuzFunAuthEnum.PERSON_FACE_MONITOR_MAINTENANCE.getFunctionPointCode())) {
				PersonFaceComparisonInfoXo personFaceComparisonInfoXo = personXo.getFaceComparisonInfo();
				if(personFaceComparisonInfoXo != null && CollectionUtils.isNotEmpty(personFaceComparisonInfoXo.getFaceComparisonGroupIds())) {
					throw new BusinessException(ReturnCode.FACE_NO_PERMISSION);
				}
			}
			
			// (6)、停车场维护
			if(!functions.contains(BuzFunAuthEnum.PERSON_PARKING_LOT_MAINTENANCE.getFunctionPointCode())) {
				PersonEntranceInfoXo personEntranceInfoXo = personXo.getEntranceInfo();
				if(personEntranceInfoXo != null && CollectionUtils.isNotEmpty(personEntranceInfoXo.getParkingSpaceQuotas())) {
					throw new BusinessException(ReturnCode.PARKING_LOT_NO_PERMISSION);
				}
				// Without the parking-lot function, entrance groups attached to vehicles are
				// refused too, even when the vehicle function is held.
				if(personEntranceInfoXo != null && CollectionUtils.isNotEmpty(personEntranceInfoXo.getVehicles())) {
					List<EntranceVehicleGroup> entranceVehicleGroups = new ArrayList<>();
					personEntranceInfoXo.getVehicles().forEach(i->{
						if(CollectionUtils.isNotEmpty(i.getEntranceGroups())) {
							entranceVehicleGroups.addAll(i.getEntranceGroups());
						}
					});
					if(CollectionUtils.isNotEmpty(entranceVehicleGroups)) {
						throw new BusinessException(ReturnCode.PARKING_LOT_NO_PERMISSION);
					}
				}
			}
			
		}else {
			Person dbPerson = findByPersonId(personId);
			// For an edit of an unknown personId, the request passes unchanged.
			if(dbPerson == null) {
				return;
			}
			PersonXo dbPersonXo = convertPerson(dbPerson);
			// (1)、证件维护 - 以数据库数据为准
			if(!functions.contains(BuzFunAuthEnum.PERSON_CREDENTIAL_MAINTENANCE.getFunctionPointCode())) {
				personXo.setAuthenticationInfo(dbPersonXo.getAuthenticationInfo());
			}
			// (2)、车辆维护 - 以数据库数据为准
			List<PersonEntranceInfoXo.VehicleXo> dbVevicles = dbPersonXo.getEntranceInfo().getVehicles();
			List<PersonEntranceInfoXo.VehicleXo> vehicleXoList = personXo.getEntranceInfo().getVehicles();
			// Vehicles and each vehicle's entrance groups fall under two functions. With both
			// missing, the stored vehicles are kept whole. With one missing, request and stored
			// vehicles are merged by plate number. With both held, the request is left as is.
			if(!functions.contains(BuzFunAuthEnum.PERSON_VEHICLE_MAINTENANCE.getFunctionPointCode()) &&
					!functions.contains(BuzFunAuthEnum.PERSON_PARKING_LOT_MAINTENANCE.getFunctionPointCode())) {
				personXo.getEntranceInfo().setVehicles(dbVevicles);
			}else if(!functions.contains(BuzFunAuthEnum.PERSON_VEHICLE_MAINTENANCE.getFunctionPointCode()) &&
					functions.contains(BuzFunAuthEnum.PERSON_PARKING_LOT_MAINTENANCE.getFunctionPointCode())) {// 车辆以数据库为准，停车场分组以请求为准
				// Collectors.toMap throws IllegalStateException if two request vehicles share a
				// plate number. Stored vehicles whose plate is not in the request get an empty
				// group list. For example, if the request has A with [g1] and the store has A and
				// B, the result is A with [g1] and B with [].
				Map<String, List<EntranceVehicleGroup>> groupMap = vehicleXoList.stream().collect(Collectors.toMap(k->k.getPlateNo(), v->{
					List<EntranceVehicleGroup> groups = v.getEntranceGroups();
					if(CollectionUtils.isEmpty(groups)) {
						groups = new ArrayList<>();
					}
					return groups;
				}));
				dbVevicles.forEach(i->{
					String palteNo = i.getPlateNo();
					i.setEntranceGroups(groupMap.getOrDefault(palteNo, new ArrayList<>()));
				});
				personXo.getEntranceInfo().setVehicles(dbVevicles);
			}else if(functions.contains(BuzFunAuthEnum.PERSON_VEHICLE_MAINTENANCE.getFunctionPointCode()) &&
					!functions.contains(BuzFunAuthEnum.PERSON_PARKING_LOT_MAINTENANCE.getFunctionPointCode())) {// 车辆以请求为准，停车场分组以数据库为准
				// Stored vehicles with a repeated plate number make toMap throw. Request vehicles
				// with no stored match get no groups.
				Map<String, List<EntranceVehicleGroup>> groupMap = dbVevicles.stream().collect(Collectors.toMap(k->k.getPlateNo(), v->{
					List<EntranceVehicleGroup> groups = v.getEntranceGroups();
					if(CollectionUtils.isEmpty(groups)) {
						groups = new ArrayList<>();
					}
					return groups;
				}));
				vehicleXoList.forEach(i->{
					String palteNo = i.getPlateNo();
					i.setEntranceGroups(groupMap.getOrDefault(palteNo, new ArrayList<>()));
				});
				personXo.getEntranceInfo().setVehicles(vehicleXoList);
			}
			// (3)、可视对讲维护 - 以数据库数据为准
			if(!functions.contains(BuzFunAuthEnum.PERSON_VISUAL_INTERCOM_MAINTENANCE.getFunctionPointCode())) {
				personXo.setResidentInfo(dbPersonXo.getResidentInfo());
			}
			// (4)、门禁维护 - 以数据库数据为准
			if(!functions.contains(BuzFunAuthEnum.PERSON_ACCESS_CONTROL_MAINTENANCE.getFunctionPointCode())) {
				personXo.setAccessInfo(dbPersonXo.getAccessInfo());
			}
			// (5)、人脸监测布控 - 以数据库数据为准
			if(!functions.contains(BuzFunAuthEnum.PERSON_FACE_MONITOR_MAINTENANCE.getFunctionPointCode())) {
				personXo.setFaceComparisonInfo(dbPersonXo.getFaceComparisonInfo());
			}
			// (6)、停车场维护 - 以数据库数据为准
			if(!functions.contains(BuzFunAuthEnum.PERSON_PARKING_LOT_MAINTENANCE.getFunctionPointCode())) {
				// Only the quotas are restored here, because the vehicle entrance groups were
				// already settled above.
				personXo.getEntranceInfo().setParkingSpaceQuotas(dbPersonXo.getEntranceInfo().getParkingSpaceQuotas());
			}
		}
	}
}
