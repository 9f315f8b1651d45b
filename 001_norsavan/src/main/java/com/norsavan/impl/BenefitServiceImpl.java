/*
 * Fetches a table's promotion schemes and keeps only those valid at this moment. Each list method
 * looks up the table by number for its rtid, gets schemes from BenefitDao (all, buy-again, or
 * buy-again for one member type) and filters them through validate. validate checks the date
 * ranges, then the optional time-of-day ranges, then the weekday or month-day rule, and a scheme
 * failing any check is left out.
 */
package com.norsavan.impl;

import com.norsavan.bean.BenefitVO;
import com.norsavan.dao.BenefitDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Table;
import com.norsavan.service.BenefitService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 优惠方案获取接口
 */
@Service
public class BenefitServiceImpl implements BenefitService {

	private Logger log = LoggerFactory.getLogger(BenefitServiceImpl.class);
	
	@Autowired
	private TableDao tableDao;
	@Autowired
	private BenefitDao benefitDao;
	
	public BenefitVO getBenefit(int programid,int dishesId, int byDishesId) {
		return benefitDao.getBenefit(programid,dishesId ,byDishesId);
	}

	@Override
	public List<BenefitVO> listBenefit(String tableNo) {
		//查询桌台
		Table table= tableDao.getByTableno(tableNo);
		int rtid=table.getRtid();
		List<BenefitVO> benefitVOList=benefitDao.getByRtid(rtid);
		return validate(benefitVOList);
	}

	@Override
	public List<BenefitVO> getBuyagainList(String tableNo) {
		//查询桌台
		Table table= tableDao.getByTableno(tableNo);
		int rtid=table.getRtid();

		List<BenefitVO> benefitVOList=benefitDao.getBuyagainList(rtid);
		return validate(benefitVOList);
	}

	@Override
	public List<BenefitVO> getBuyagainList(String tableNo, String membertypeid) {
		//查询桌台
		Table table= tableDao.getByTableno(tableNo);
		int rtid=table.getRtid();
		//只取适用该会员类型的再买方案
		List<BenefitVO> benefitVOList=benefitDao.getBuyagainListByMembertype(rtid, membertypeid);
		return validate(benefitVOList);
	}

	//确保方案合法性
	public  List<BenefitVO>  validate(List<BenefitVO> benefitVOList){
		// Validtime holds comma-separated yyyy-MM-dd ranges written as start--end, and applytimes
		// the same in HH:mm; the weekday and day of month are read once here, so every scheme is
		// judged against the same day.
		SimpleDateFormat todayFormat=new SimpleDateFormat("yyyy-MM-dd");
		//当前日期
		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int week=0;
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		List<BenefitVO> resultList=new ArrayList<BenefitVO>();

		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat applyFormat=new SimpleDateFormat("HH:mm");
		for (BenefitVO benefitVO : benefitVOList) {
			//验证适用日期
			boolean flag = false;
			try {
				String[] timeRanges=benefitVO.getValidtime().split(",");
				for (String validTime : timeRanges) {
					Date start=format.parse(validTime.substring(0, validTime.indexOf("--")));
					Date end=format.parse(validTime.substring(validTime.indexOf("--")+2));
					// Formatting and reparsing drops the time of day so today compares equal to a
					// range's first day; both ends are inclusive, and a scheme passes if any one
					// range contains today.
					if(todayFormat.parse(todayFormat.format(new Date())).before(start)||todayFormat.parse(todayFormat.format(new Date())).after(end)) {
						log.info("programid---->"+benefitVO.getProgramid()+"日期不匹配  "+ start+end );
					}else {
						flag=true;
					}
				}
				if(flag) {
				}else {
					continue;
				}
			} catch (ParseException e) {
				log.info("买赠方案获取失败，查看是否后台存取适用时期值是否有问题");
				// One unparseable date skips only that benefit.
				continue;
			}
			// Reset before the time-of-day check, which is skipped entirely when applytimes is
			// null or empty.
			flag=false;
			if (benefitVO.getApplytimes()==null||benefitVO.getApplytimes().equals("")) {
			}else {
				try {
					//验证适用时间
					String[] timeRanges=benefitVO.getApplytimes().split(",");
					for (String validTime : timeRanges) {
						Date start=applyFormat.parse(validTime.substring(0, validTime.indexOf("--")));
						Date end=applyFormat.parse(validTime.substring(validTime.indexOf("--")+2));
						// Reparsing the current time through HH:mm puts it on the same base date
						// as start and end, so only hours and minutes are compared; for
						// 11:00--14:00, 14:00 passes and 14:01 does not.
						Date now=applyFormat.parse(applyFormat.format(new Date()));
						if(now.before(start)||now.after(end)) {
							log.info("programid---->"+benefitVO.getProgramid()+"时段不匹配  "+ start+end );
						}else {
							flag=true;
						}
					}
					if(flag) {
					}else {
						continue;
					}


				} catch (Exception e) {
					// Any exception while parsing, including a range without --, drops this
					// scheme.
					log.info("买赠方案获取失败，查看是否后台存取适用时段值是否有问题");
					continue;
				}
			}

		//通过验证
		//验证是否适用单日或者每月
		if(benefitVO.getTimeflag()==1) {
			// Timeflag 1 means applytime lists weekdays, such as 1,3,5 for Monday, Wednesday and
			// Friday; timeflag 2 means days of the month; any other value keeps the scheme.
			String applyTime= benefitVO.getApplytime();
			String[] applyTimeArr=applyTime.split(",");
			for (String applyTimeItem : applyTimeArr) {

				// Maps Calendar's Sunday-first numbering to Monday 1 through Sunday 7: Sunday (1)
				// becomes 7, Monday (2) becomes 1, Saturday (7) becomes 6.
				if(dayOfWeek==1) {
				week=7;
			}else {
				week=dayOfWeek-1;
			}

				if(week==Integer.valueOf(applyTimeItem)) {
					resultList.add(benefitVO);
				}

			}
		}else if(benefitVO.getTimeflag()==2){
			String applyTime= benefitVO.getApplytime();
			String[] applyTimeArr=applyTime.split(",");
			for (String applyTimeItem : applyTimeArr) {
				if(dayOfMonth==Integer.valueOf(applyTimeItem)) {
					resultList.add(benefitVO);
				}

			}
		}else {
			resultList.add(benefitVO);
		}
		}
		return resultList;
	}
}
