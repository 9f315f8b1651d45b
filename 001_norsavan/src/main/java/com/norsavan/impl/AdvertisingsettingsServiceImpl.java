/*
 * Loads a store's secondary-screen advertising settings by store id and packs them into a response
 * map for the caller. getAdvertisingsettingsByOgnid reads the rows through the DAO and passes an
 * empty map, list and bean to validateImglist, which fills them in place. validateImglist turns
 * each stored image path into a full URL, falls back to a configured default image, and writes the
 * bean, a code and a message map into resMap. Any exception along the way is caught by the caller
 * and reported with code "1" instead.
 */
package com.norsavan.impl;

import com.norsavan.bean.AdvertisingsettingsBean;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.AdvertisingsettingsDao;
import com.norsavan.model.Advertisingsettings;
import com.norsavan.service.AdvertisingsettingsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AdvertisingsettingsServiceImpl implements AdvertisingsettingsService{

	@Autowired
	private AdvertisingsettingsDao advertisingsettingsDao;
	private static final Logger logger = LoggerFactory.getLogger(AdvertisingsettingsServiceImpl.class);
	@Override
	public Map<String, Object> getAdvertisingsettingsByOgnid(int ognid) {

		logger.info("加载门店辅屏广告图片门店id："+ognid);
		// These four objects are created here and changed by validateImglist, so the same map
		// instance is returned on both the success path and the failure path.
		Map<String, Object> resMap = new HashMap<String, Object>();
		List<Advertisingsettings> advertisingsettingsList = new ArrayList<>();
		AdvertisingsettingsBean advertisingsettingsBean = new AdvertisingsettingsBean();
		List<String> imglist = new ArrayList<>();

		try {
			advertisingsettingsList = advertisingsettingsDao.getAdvertisingsettingsByOgnid(ognid);

			validateImglist(resMap, advertisingsettingsList, imglist, advertisingsettingsBean);
		} catch (Exception e) {
			logger.info("加载门店辅屏广告图片失败门店id："+ognid+"错误信息"+e.getMessage());
			// The bean may already be partly filled if the failure happened mid-loop. It is
			// returned as it is, with code "1" and a message map whose only key is
			// Operationfailed.
			resMap.put("advertisingsettingsList", advertisingsettingsBean);
			resMap.put("code", "1");
			resMap.put("msg", new HashedMap() {
				{
					put("Operationfailed", null);
				}
			});
			return resMap;
		}

		return resMap;
	}

	/*
    拼接图片访问路径，没有图片时使用默认广告图片
     */
	public void validateImglist(Map<String, Object> resMap, List<Advertisingsettings> advertisingsettingsList, List<String> imglist, AdvertisingsettingsBean advertisingsettingsBean) {
		String baseimg = PathUtil.getBaseAdvertisingimg();
		// Keeps the web URL up to, but not including, its last slash, so a/b/c gives a/b. A URL
		// with no slash makes substring(0, -1) throw, and the caller reports that as code "1".
		String basepath=PathUtil.getWebUrl().substring(0, PathUtil.getWebUrl().lastIndexOf("/"));
		if(advertisingsettingsList!= null&&advertisingsettingsList.size()>0) {
			for (Advertisingsettings advertisingsettings : advertisingsettingsList) {
				// One bean is reused for every row, so with several rows its scalar fields end up
				// holding the last row's values.
				advertisingsettingsBean.setAdvertisingid(advertisingsettings.getAdvertisingid());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				advertisingsettingsBean.setOgnid(advertisingsettings.getOgnid());
				// A null update time leaves the bean's previous value in place.
				if (advertisingsettings.getUpdatetime() != null) {
					String date = formatter.format(advertisingsettings.getUpdatetime());
					advertisingsettingsBean.setUpdatetime(date);
				}
				// Each image path that is neither null nor empty is appended to basepath with no
				// separator added, in slot order 1 to 10.
				if (!Objects.equals(advertisingsettings.getImg1(), null)&& !Objects.equals(advertisingsettings.getImg1(), "")) {
					imglist.add(basepath+advertisingsettings.getImg1());
				}
				if (!Objects.equals(advertisingsettings.getImg2(), null)&& !Objects.equals(advertisingsettings.getImg2(), "")) {
					imglist.add(basepath+advertisingsettings.getImg2());
				}
				if (!Objects.equals(advertisingsettings.getImg3(), null)&& !Objects.equals(advertisingsettings.getImg3(), "")) {
					imglist.add(basepath+advertisingsettings.getImg3());
				}
				if (!Objects.equals(advertisingsettings.getImg4(), null)&& !Objects.equals(advertisingsettings.getImg4(), "")) {
					imglist.add(basepath+advertisingsettings.getImg4());
				}
				if (!Objects.equals(advertisingsettings.getImg5(), null)&& !Objects.equals(advertisingsettings.getImg5(), "")) {
					imglist.add(basepath+advertisingsettings.getImg5());
				}
				if (!Objects.equals(advertisingsettings.getImg6(), null)&& !Objects.equals(advertisingsettings.getImg6(), "")) {
					imglist.add(basepath+advertisingsettings.getImg6());
				}
				if (!Objects.equals(advertisingsettings.getImg7(), null)&& !Objects.equals(advertisingsettings.getImg7(), "")) {
					imglist.add(basepath+advertisingsettings.getImg7());
				}
				if (!Objects.equals(advertisingsettings.getImg8(), null)&& !Objects.equals(advertisingsettings.getImg8(), "")) {
					imglist.add(basepath+advertisingsettings.getImg8());
				}
				if (!Objects.equals(advertisingsettings.getImg9(), null)&& !Objects.equals(advertisingsettings.getImg9(), "")) {
					imglist.add(basepath+advertisingsettings.getImg9());
				}
				if (!Objects.equals(advertisingsettings.getImg10(), null)&& !Objects.equals(advertisingsettings.getImg10(), "")) {
					imglist.add(basepath+advertisingsettings.getImg10());
				}
				// imglist is shared across rows, so the default image is added only when no image
				// has been collected so far. Once added it stays, and images from later rows come
				// after it.
				if (imglist.size() == 0) {
					imglist.add(baseimg);
				}
				advertisingsettingsBean.setImglist(imglist);
				advertisingsettingsBean.setSpeed(advertisingsettings.getSpeed());
				advertisingsettingsBean.setBillshowflag(advertisingsettings.getBillshowflag());
			}
			logger.info("加载门店辅屏广告图片成功");
			resMap.put("advertisingsettingsList", advertisingsettingsBean);
			resMap.put("code", "0");
			resMap.put("msg", new HashedMap() {
				{
					put("Successfuloperation!", null);
				}
			});
		}else{
			// With no rows, the response is still code "0", with only the default image and speed
			// 0.
			imglist.add(baseimg);
			advertisingsettingsBean.setImglist(imglist);
			advertisingsettingsBean.setSpeed(0);
			logger.info("加载门店辅屏广告图片成功");
			resMap.put("advertisingsettingsList", advertisingsettingsBean);
			resMap.put("code", "0");
			resMap.put("msg", new HashedMap() {
				{
					put("Successfuloperation!", null);
				}
			});
		}
	}
}
