package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.bean.ThirdPartBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.MemberConsume;
import com.norsavan.model.Table;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that computes, per table order, how much of the bill each discount type and
 * member reward may apply to, writing the results into the BillPriceBean.
 */
@Service
public class BillPriceServiceImpl implements BillPriceService {

	private Logger logger = LoggerFactory.getLogger(BillPriceServiceImpl.class);

	@Autowired
	private CacheService cacheService;

	/**
	 * 计算三方优惠（支付宝、团购券、会员代金券、纸质代金券、其他优惠）可参与的金额
	 */
	void thirdPartPrice(Table table, List<Billdetailedlist> billdetailedlists, BillPriceBean billPriceBean) {
		// 初始化参与支付宝优惠计算的金额 （-1代表无限制）
		double alipayprice_ = -1;
		// 美团 （-1代表无限制）
		double couponsprice_ = -1;
		// 会员代金券 （-1代表无限制）
		double membercouponsprice_ = -1;
		// 纸质代金券 （-1代表无限制）
		double papercouponsprice_ = -1;
		// 其他优惠 （-1代表无限制）
		double otherdiscountprice_ = -1;

		// The five outputs are reset to -1 before the early return, so with no rule set every type
		// stays unlimited.
		billPriceBean.setAlipayprice(-1);
		billPriceBean.setCouponsprice(-1);
		billPriceBean.setMembercouponsprice(-1);
		billPriceBean.setPapercouponsprice(-1);
		billPriceBean.setOtherdiscountprice(-1);
		double totalConsume = billPriceBean.getTotalConsume();// 总消费

		ThirdPartBean thirdPartBean = cacheService.alipayFreeMoneyValidate();

		logger.info("************桌台号({})三方优惠限制如下，-1代表无限制************", table.getTableno());
		if (thirdPartBean == null) {
			logger.info("************桌台号({})三方优惠规则未设置************", table.getTableno());
			logger.info("订单总金额----->" + totalConsume);
			return;
		}

		// 去除茶位费服务费
		if (thirdPartBean.getTeaflag() == 1) {
			// Tea and service fees come out only of this local total, which is the base for every
			// eligible amount below; the bean's total is not changed.
			logger.info("茶位费不参与三方优惠计算,茶位费金额({})", billPriceBean.getTeaPrice());
			totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getTeaPrice());
		}
		if (thirdPartBean.getServiceflag() == 1) {
			logger.info("服务费不参与三方优惠计算,服务费金额({})", billPriceBean.getServicePrice());
			totalConsume = ComputeUtil.sub(totalConsume, billPriceBean.getServicePrice());
		}

		// Setting a type to 0 switches it from unlimited (-1) to accumulating restricted dishes;
		// alipayprice_ is driven by getUsememberflag, not by a flag of its own name.
		if (thirdPartBean != null && thirdPartBean.getUsediscounttypeflag() == 1) {
			couponsprice_ = 0;
		}

		if (thirdPartBean != null && thirdPartBean.getUsememberflag() == 1) {
			alipayprice_ = 0;
		}

		if (thirdPartBean != null && thirdPartBean.getMembercouponsflag() == 1) {
			membercouponsprice_ = 0;
		}

		if (thirdPartBean != null && thirdPartBean.getPapercouponsflag() == 1) {
			papercouponsprice_ = 0;
		}

		if (thirdPartBean != null && thirdPartBean.getOherdiscountflag() == 1) {
			otherdiscountprice_ = 0;
		}

		// 计算菜分类中限制的菜

		if (!Utils.isListNull(billdetailedlists) && thirdPartBean != null
				&& (thirdPartBean.getMembercouponsflag() == 1 || thirdPartBean.getPapercouponsflag() == 1
				|| thirdPartBean.getUsediscounttypeflag() == 1 || thirdPartBean.getUsememberflag() == 1
				|| thirdPartBean.getOherdiscountflag() == 1) && thirdPartBean.getThirdReportCategorys().size() > 0) {
			// Accumulation runs only with rows, at least one enabled type and a non-empty category
			// list; otherwise enabled types keep 0 and take the zero branch below.
			logger.info("支付宝优惠/团购券/会员代金券/纸质代金券限制的菜类" + JSON.toJSONString(thirdPartBean.getThirdReportCategorys()));
			// Package child rows and free rows are dropped, and only rows whose rcid is in the
			// restricted category list are kept. Children reach the total only through their
			// parent below.
			List<Billdetailedlist> models = billdetailedlists.stream().filter(i -> i.getPackageitemid() == 0
					&& i.getFreeflag() == 0 && thirdPartBean.getThirdReportCategorys().contains(new Integer(i.getRcid())))
					.collect(Collectors.toList());
			logger.info("三方优惠---------包含的限制菜类数量-------" + models.size());
			if (models == null || models.size() == 0) {
				// 直接跳转到输出内容部分
			} else {
				for (Billdetailedlist billdetailedlist : models) {

					// 菜金额
					double dishPrice = 0d;

					// 备注金额
					double practicePrice = 0d;
					/**
					 * 优惠后的金额 备注优惠后的金额+菜优惠后的金额
					 */
					double afterDiscountPrice = 0d;

					// Row amount is price times quantity, minus any full-cut, then scaled by
					// getDiscount/100, where 100 means no discount. Weighed rows use czcount as
					// quantity. Example: price 50, count 2, no full-cut, discount 80 gives 80.
					if (billdetailedlist.getIsnoweighing() == 1) {
						dishPrice = ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCzcount());
					} else {
						dishPrice = ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getCount());
					}

					if (billdetailedlist.getFullcutflag() == 1) {
						dishPrice = ComputeUtil.sub(dishPrice, billdetailedlist.getFullcutprice());
					}

					// 现价打折计算
					dishPrice = ComputeUtil.sub(dishPrice, ComputeUtil.mul(dishPrice,
							ComputeUtil.sub(100, billdetailedlist.getDiscount()) / 100));

					// 优惠后的金额 ===== >(菜优惠后的金额)
					afterDiscountPrice = ComputeUtil.add(afterDiscountPrice, dishPrice);

					// 菜的备注计算
					if (billdetailedlist.getPracticeid() != 0) {
						// The practice surcharge scales with count when practicetype is 0,
						// otherwise with valuationcount, and takes the same discount rate as the
						// dish.
						practicePrice = ComputeUtil.mul(billdetailedlist.getPracticeamount(),
								billdetailedlist.getPracticetype() == 0 ? billdetailedlist.getCount()
										: billdetailedlist.getValuationcount());

						// 备注打折计算
						practicePrice = ComputeUtil.sub(practicePrice, ComputeUtil.mul(practicePrice,
								ComputeUtil.sub(100, billdetailedlist.getDiscount()) / 100));
						// 优惠后的金额 =====>(备注计算后的金额)
						afterDiscountPrice = ComputeUtil.add(afterDiscountPrice, practicePrice);

					}

					// 如果是套餐计算组合详情
					if (billdetailedlist.getPackageflag() == 1) {
						// For a package row, the children are priced as count times rpjiajiaamount
						// over rows whose packageitemid equals this row's billdetailedid. They are
						// discounted at the parent's rate and added on top of the parent's own
						// amount.
						dishPrice = billdetailedlists.stream()
								.filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid())
								.mapToDouble(o -> ComputeUtil.mul(o.getCount(), o.getRpjiajiaamount())).sum();
						// 现价折扣
						dishPrice = ComputeUtil.sub(dishPrice, ComputeUtil.mul(dishPrice,
								ComputeUtil.sub(100, billdetailedlist.getDiscount()) / 100));
						// 优惠后的金额 =====>(菜计算后的金额)
						afterDiscountPrice = ComputeUtil.add(afterDiscountPrice, dishPrice);
					}

					// 设置优惠后返回金额
					if (thirdPartBean.getUsememberflag() == 1) {
						alipayprice_ = ComputeUtil.add(alipayprice_, afterDiscountPrice);
					}

					if (thirdPartBean.getUsediscounttypeflag() == 1) {
						couponsprice_ = ComputeUtil.add(couponsprice_, afterDiscountPrice);
					}

					if (thirdPartBean.getMembercouponsflag() == 1) {
						membercouponsprice_ = ComputeUtil.add(membercouponsprice_, afterDiscountPrice);
					}

					if (thirdPartBean.getPapercouponsflag() == 1) {
						papercouponsprice_ = ComputeUtil.add(papercouponsprice_, afterDiscountPrice);
					}

					if (thirdPartBean.getOherdiscountflag() == 1) {
						otherdiscountprice_ = ComputeUtil.add(otherdiscountprice_, afterDiscountPrice);
					}
				}
			}
		}

		// 不参与优惠的金额
		double unDisocuntPrice = 0;
		// -1 means the type is not enabled, and the bean keeps -1.
		if (alipayprice_ != -1) {
			// 百分比可以优惠的
			if (alipayprice_ > 0) {
				// The accumulated sum is the price of restricted dishes and counts as excluded;
				// the eligible amount is the reduced total minus that sum less
				// getPercentChangeSale, floored at 0 so it never exceeds the total. Example: total
				// 300, restricted 80, percent change 10 gives 70 excluded and 230 eligible.
				unDisocuntPrice = ComputeUtil.sub(alipayprice_, billPriceBean.getPercentChangeSale());
			} else {
				// 都不可以优惠的
				if (billPriceBean.getPercentChangeSale() >= 0) {
					// With nothing restricted and a non-negative percent change, the excluded
					// amount is zero or negative, and the floor makes the whole reduced total
					// eligible.
					unDisocuntPrice = ComputeUtil.sub(alipayprice_, billPriceBean.getPercentChangeSale());
				}
			}
			billPriceBean.setAlipayprice(ComputeUtil.sub(totalConsume, unDisocuntPrice < 0 ? 0 : unDisocuntPrice));
		}
		if (couponsprice_ != -1) {
			if (couponsprice_ > 0) {
				unDisocuntPrice = ComputeUtil.sub(couponsprice_, billPriceBean.getPercentChangeSale());
			} else {
				// 都不可以优惠的
				if (billPriceBean.getPercentChangeSale() >= 0) {
					unDisocuntPrice = ComputeUtil.sub(couponsprice_, billPriceBean.getPercentChangeSale());
				}
			}
			billPriceBean.setCouponsprice(ComputeUtil.sub(totalConsume, unDisocuntPrice < 0 ? 0 : unDisocuntPrice));
		}
		if (membercouponsprice_ != -1) {
			if (membercouponsprice_ > 0) {
				unDisocuntPrice = ComputeUtil.sub(membercouponsprice_, billPriceBean.getPercentChangeSale());
			} else {
				// 都不可以优惠的
				if (billPriceBean.getPercentChangeSale() >= 0) {
					unDisocuntPrice = ComputeUtil.sub(membercouponsprice_, billPriceBean.getPercentChangeSale());
				}
			}
			billPriceBean
					.setMembercouponsprice(ComputeUtil.sub(totalConsume, unDisocuntPrice < 0 ? 0 : unDisocuntPrice));
		}
		if (papercouponsprice_ != -1) {
			if (papercouponsprice_ > 0) {
				unDisocuntPrice = ComputeUtil.sub(papercouponsprice_, billPriceBean.getPercentChangeSale());
			} else {
				// 都不可以优惠的
				if (billPriceBean.getPercentChangeSale() >= 0) {
					unDisocuntPrice = ComputeUtil.sub(papercouponsprice_, billPriceBean.getPercentChangeSale());
				}
			}
			billPriceBean
					.setPapercouponsprice(ComputeUtil.sub(totalConsume, unDisocuntPrice < 0 ? 0 : unDisocuntPrice));
		}
		if (otherdiscountprice_ != -1) {
			if (otherdiscountprice_ > 0) {
				unDisocuntPrice = ComputeUtil.sub(otherdiscountprice_, billPriceBean.getPercentChangeSale());
			} else {
				// 都不可以优惠的
				if (billPriceBean.getPercentChangeSale() >= 0) {
					unDisocuntPrice = ComputeUtil.sub(otherdiscountprice_, billPriceBean.getPercentChangeSale());
				}
			}
			billPriceBean
					.setOtherdiscountprice(ComputeUtil.sub(totalConsume, unDisocuntPrice < 0 ? 0 : unDisocuntPrice));
		}

		logger.info("订单总金额----->" + totalConsume);
		logger.info("支付宝参与优惠计算的金额alipayprice----->" + billPriceBean.getAlipayprice());
		logger.info("美团券可用金额couponsprice----->" + billPriceBean.getCouponsprice());
		logger.info("会员代金券可抵扣金额membercouponsprice----->" + billPriceBean.getMembercouponsprice());
		logger.info("纸质代金券可抵扣金额papercouponsprice----->" + billPriceBean.getPapercouponsprice());
		logger.info("可参与其他优惠金额(程序只做提示，人为干预用)otherdiscountprice----->" + billPriceBean.getOtherdiscountprice());
	}

	/**
	 * 计算会员返券(类型1)与会员积分(类型2)可参与的金额
	 */
	void memberConsumePrice(Table table, List<Billdetailedlist> billdetailedlists, BillPriceBean billPriceBean) {
		new HashedMap();
		int memberconsumecouponflag = 0;
		int memberconsumeacreditflag = 0;
		int memberconsumecouponoutflag = 0;
		int memberconsumeacreditoutflag = 0;
		double memberconsumecouponprice = 0;
		double memberconsumeacreditprice = 0;

		logger.info("*****************************************************");
		logger.info("************桌台号({})会员消费规则限制如下************", table.getTableno());
		// An empty rule list returns before any member field of the bean is written.
		List<MemberConsume> memberConsumes = cacheService.memberConsumeCache();
		if (Utils.isListNull(memberConsumes)) {
			logger.info("************桌台号({})未设置会员消费规则************", table.getTableno());
			return;
		}

		// 返券规则
		if (memberConsumes.stream().filter(i -> i.getMemberconsumetype() == 1).count() == 0L) {
			logger.info("************桌台号({})未设置会员返券活动规则************", table.getTableno());
		} else {
			// Only the first rule of each type is used.
			MemberConsume memberConsume = memberConsumes.stream().filter(i -> i.getMemberconsumetype() == 1)
					.collect(Collectors.toList()).get(0);
			// With reward method 1, based on payment receipts, flag, out flag and amount stay 0;
			// they are still written to the bean below.
			if (memberConsume.getRewardmethod() == 1) {
				logger.info("************桌台号({})设置返券活动规则(支付方式实收)************", table.getTableno());
			} else {
				logger.info("************桌台号({})设置返券活动规则(菜类优惠后金额)************", table.getTableno());
				memberconsumecouponflag = 1;
				memberconsumecouponoutflag = memberConsume.getOutsideincome();
				memberconsumecouponprice = memberConsumePriceConculate(memberConsume, table, billdetailedlists,
						billPriceBean.getTeaPrice(), billPriceBean.getServicePrice(), memberConsumes, 1);
			}
		}

		// 积分规则
		if (memberConsumes.stream().filter(i -> i.getMemberconsumetype() == 2).count() == 0L) {
			logger.info("************桌台号({})未设置会员积分规则************", table.getTableno());
		} else {
			MemberConsume memberConsume = memberConsumes.stream().filter(i -> i.getMemberconsumetype() == 2)
					.collect(Collectors.toList()).get(0);
			if (memberConsume.getRewardmethod() == 1) {
				logger.info("************桌台号({})设置会员积分活动规则(支付方式实收)************", table.getTableno());
			} else {
				logger.info("************桌台号({})设置会员积分活动规则(菜类优惠后金额)************", table.getTableno());
				memberconsumeacreditflag = 1;
				memberconsumeacreditoutflag = memberConsume.getOutsideincome();
				memberconsumeacreditprice = memberConsumePriceConculate(memberConsume, table, billdetailedlists,
						billPriceBean.getTeaPrice(), billPriceBean.getServicePrice(), memberConsumes, 2);
			}
		}

		billPriceBean.setMemberconsumecouponflag(memberconsumecouponflag);
		billPriceBean.setMemberconsumeacreditflag(memberconsumeacreditflag);
		billPriceBean.setMemberconsumecouponoutflag(memberconsumecouponoutflag);
		billPriceBean.setMemberconsumeacreditoutflag(memberconsumeacreditoutflag);
		// 金额不超过总消费
		billPriceBean.setMemberconsumecouponprice(memberconsumecouponprice > billPriceBean.getTotalConsume()
				? billPriceBean.getTotalConsume() : memberconsumecouponprice);
		// The cap uses the bean's total, which still includes tea and service fees.
		billPriceBean.setMemberconsumeacreditprice(memberconsumeacreditprice > billPriceBean.getTotalConsume()
				? billPriceBean.getTotalConsume() : memberconsumeacreditprice);
		logger.info("************桌台号({})设置会员积分活动规则结果({})************", table.getTableno(),
				JSON.toJSONString(billPriceBean));
		logger.info("*****************************************************");
	}

}
