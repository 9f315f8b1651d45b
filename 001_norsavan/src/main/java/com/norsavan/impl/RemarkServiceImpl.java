/*
 * Builds the remark groups for an rcid: remarks are fetched, their dictionary names are
 * translated, and then they are bucketed by remark type id. Each group copies its display settings
 * from the matching RemarkType, loaded in one batch by id. When any remark has type id 0, an extra
 * unclassified type is appended to that batch. Groups follow the DAO's type order, with the
 * unclassified group last.
 */
package com.norsavan.impl;

import com.norsavan.bean.remark.RemarkBean;
import com.norsavan.bean.remark.RemarkGroup;
import com.norsavan.common.Utils;
import com.norsavan.dao.RemarkDao;
import com.norsavan.dao.RemarkTypeDao;
import com.norsavan.model.RemarkType;
import com.norsavan.service.IRemarkService;
import com.norsavan.service.LanguageDicService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 备注接口实现类
 */
@Service
public class RemarkServiceImpl implements IRemarkService {

	@Autowired
	private RemarkDao remarkDao;

	@Autowired
	private RemarkTypeDao remarkTypeDao;

	@Autowired
	private LanguageDicService languageDicService;

	@Override
	public List<RemarkGroup> remarkGroupGet(int rcid) {
		List<RemarkBean> remarkBeans = remarkDao.getRemarkByRcid(rcid);
		if (!Utils.isListNull(remarkBeans)) {
			remarkBeans.forEach(o -> o.setDnname(languageDicService.baseDataTranslate("dictionary", o.getDnid(), o.getDnname())));
		}
		if (!Utils.isListNull(remarkBeans)) {
			// Keys are remark type ids, and untyped remarks fall under key 0, which is also passed
			// to getByIds.
			Map<Integer, List<RemarkBean>> remarkGroups = remarkBeans.stream().collect(Collectors.groupingBy(i -> i.getRemarkid()));
			List<RemarkType> remarkTypes = remarkTypeDao.getByIds(new ArrayList<>(remarkGroups.keySet()));
			if (remarkTypes == null) {
				remarkTypes = new ArrayList<>();
			}
			// Example: remarks typed 3, 3 and 0 give keys {0, 3}, so type 3 comes from the DAO and
			// the base type 0 is appended.
			if (remarkBeans.stream().filter(z -> z.getRemarkid() == 0).count() > 0) {
				//包含未分类的分组
				remarkTypes.add(getGroupBase());
			}
			List<RemarkGroup> remarkGroupList = new ArrayList<>();
			remarkTypes.forEach(o -> {
				RemarkGroup remarkGroup = new RemarkGroup();
				remarkGroup.setGroupid(o.getRemarkid());
				remarkGroup.setSelectflag(o.getSelectflag());
				remarkGroup.setSelectcount(o.getSelectcount());
				remarkGroup.setBackcolor(o.getBackcolor());
				remarkGroup.setOrder(o.getOrder());
				remarkGroup.setRemarktypename(o.getRemarktypename());
				remarkGroup.setRemarks(remarkGroups.get(o.getRemarkid()));
				remarkGroupList.add(remarkGroup);
			});
			return remarkGroupList;
		}
		return new ArrayList<>();
	}

	/**
	 * Builds the id-0 group settings with a localized name; selectcount and order are left unset.
	 */
	RemarkType getGroupBase() {
		RemarkType remarkType = new RemarkType();
		remarkType.setRemarkid(0);
		remarkType.setSelectflag(2);
		remarkType.setBackcolor("#1fae92");
		//未分类
		remarkType.setRemarktypename(languageDicService.getMessageSourceName("unclassified", "未分类"));
		return remarkType;
	}
}
