package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.commons.util.SpringContextUtils;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceRepositoryBean;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PersonBizServiceImpl implements PersonBizService {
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
		dssFaceComparisons = faceComparisons.stream().filter(bean -> repositoryMap.get(""+ bean.getFaceComparisonGroupId()) == 1)
				.collect(Collectors.toList());
		return dssFaceComparisons;
	}

}
