/*
 * Runs the pre-checkout step for a table's open bill. billPre checks the table, the operator and
 * the bill, then doPreBill reprices the bill through BillPriceService by way of getPreBillPay and
 * applies the request's member and discount-scheme fields. The table is then marked as status 2
 * and may be locked, the bill and its detail lines are saved, a Billrecove snapshot is inserted,
 * and printService builds the receipt text that is returned to the front end. getSaulPayCode may
 * add a QR code image to the table object, drawn with ZXing and turned into a Base64 bitmap by
 * getBase64ScalePicStr. Last, a UDP notice is sent on the thread pool and three application events
 * are published.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.norsavan.bean.BillPreReq;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.MatrixToImageWriter;
import com.norsavan.common.PathUtil;
import com.norsavan.common.UDPDatagramSocket;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillrecoveDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.event.BillPreEvent;
import com.norsavan.event.PreCheckoutEvent;
import com.norsavan.event.UploadWeixinOrderEvent;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billrecove;
import com.norsavan.model.Configure;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPreService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.PrintService;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BillPreServiceImpl implements BillPreService{

	private Logger logger = LoggerFactory.getLogger(BillPreServiceImpl.class);
	
	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired
	private TableDao tableDao;
	@Autowired
	private BilllistDao billlistDao;
	@Autowired
	private CacheService cacheService;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private BillPriceService billPriceService;
    @Autowired
	private BillrecoveDao billrecoveDao;
    @Autowired
    private PrintService printService;
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;
    @Autowired
    private ApplicationEventPublisher eventPublisher;
	
	/**
	 * The result map always holds code and msg, and msg is a map whose only key is the message
	 * text, with a null value. Codes: "1" means no such table, "0712" means the table is free
	 * (status 0) or has no bill, "0001" means an unknown operator, and "0" means success. The
	 * operator check does not put posdishesdata in the map. Everything runs in one transaction, so
	 * the table, bill, detail and snapshot writes commit together.
	 */
	@Override
	@Transactional
	public Map<String, Object> billPre(BillPreReq billPreReq) {
        Map<String, Object> resultMap = new HashMap<>();
        String posdishesdata = "";
        Table table = tableDao.getByTableno(billPreReq.getTableno());
        if (table == null) {
            resultMap.put("posdishesdata", posdishesdata);
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thetabledoesnotexist!", null);
                }
            });
            return resultMap;
        }
        // A table with status 0 is handled like a missing bill: the caller has to reopen the
        // table.
        if (table.getTablestatus() == 0) {
            resultMap.put("posdishesdata", posdishesdata);
            resultMap.put("code", "0712");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thetablebilldoesnotexist,pleasere-open!", null);
                }
            });
            return resultMap;
        }
        Userinfo userInfo = userinfoDao.getByEpno(billPreReq.getEpno());

        if (userInfo == null) {
            resultMap.put("code", "0001");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Operatordoesnotexist", null);
                }
            });
            return resultMap;
        }
        Billlist billlist = billlistDao.getByTableId(table.getTableid());
        if (billlist == null) {
            resultMap.put("posdishesdata", posdishesdata);
            resultMap.put("code", "0712");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thetablebilldoesnotexist,pleasere-open!", null);
                }
            });
            return resultMap;
        }
        List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
        if (billlist == null) {
            resultMap.put("code", "0010");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thetablehasbeenclosed,pleasere-open!", null);
                }
            });
            return resultMap;
        }
        // Keeps the bill's original source before the request's source overwrites it for pricing.
        // Only 1 and 3 are kept; any other value becomes 0. Example: a stored source of 3 with a
        // null request source gives 0 while doPreBill runs, and the value is set back to 3
        // afterwards.
        int sourceType = 0;
        if (billlist.getSource() == 1) {
            sourceType = 1;
        } else if (billlist.getSource() == 3) {
            sourceType = 3;
        }
        billlist.setSource(billPreReq.getSource() == null ? 0 : billPreReq.getSource());
        billdetailedlists = doPreBill(billPreReq,table,billlist,null,billdetailedlists);
        
        // A request source of 0 falls back to the saved original, while any nonzero request source
        // is kept. sourceType is also passed to the UploadWeixinOrderEvent.
        billlist.setSource(billlist.getSource() == 0 ? sourceType : billlist.getSource());
        // Status 2 marks the table as pre-checked-out. islock is set only when the request source
        // is 1 and is never cleared here.
        table.setTablestatus(2);

        //来源为1时锁定桌台
        if (billPreReq.getSource() != null && billPreReq.getSource() == 1) {
            table.setIslock(1);
        }
        tableDao.update(table);

        /*给账单设置预结单时间，并记录预结单信息*/
        billlist.setPretime(new Date());
        setBillPrintFromPre(billlist, billdetailedlists, userInfo);

        // When the prelocktable parameter is 1 and the bill's final source is 0, the operator's
        // epid is stored on the bill as recoveuserid.
        Parametersetting parametersetting = cacheService.getParameterSetting();
        if (parametersetting != null && parametersetting.getPrelocktable() == 1 && billlist.getSource() == 0) {
            billlist.setRecoveuserid(userInfo.getEpid());//记录锁定桌台人员
        }
        // Writes back the bill and every detail line. The lines are the list reloaded inside
        // doPreBill, with any price changes made by its discount-scheme branch.
        billlistDao.update(billlist);
        billdetailedlists.stream().forEach(i -> billdetailedlistDao.update(i));

        // printType 0 picks the pre-checkout print setting in getSaulPayCode. An empty string
        // means no QR code is shown.
        String saulPayCode = getSaulPayCode(table.getTableno(),0);

        table.setTablecode(saulPayCode);
        /*只返回打印内容，交给前端处理*/
        if(!table.getTableno().equals("000")){
            posdishesdata = printService.billPrePrint(billlist, billdetailedlists, table, userInfo,billPreReq.getComputerip(),0,0);
        }
        /* 发送UDP通知 (放入线程池，防止阻塞)*/
        threadPoolTaskExecutor.execute(new Thread(() -> {
            try{
                UDPDatagramSocket.sendMsg("checkout-ok");
            }catch(Exception e){
                logger.info("udp发送失败"+e.getMessage(),e);
            }
        }));
        //发布预结事件
        PreCheckoutEvent.PreCheckoutParams preCheckoutParams = new PreCheckoutEvent.PreCheckoutParams();
        preCheckoutParams.setTable(table);
        preCheckoutParams.setBilllist(billlist);
        preCheckoutParams.setBilldetailedlists(billdetailedlists);
        preCheckoutParams.setBillPreReq(billPreReq);
        eventPublisher.publishEvent(new PreCheckoutEvent(this, preCheckoutParams));
        eventPublisher.publishEvent(new UploadWeixinOrderEvent(this, billlist, sourceType));
        eventPublisher.publishEvent(new BillPreEvent(this, billlist));
        resultMap.put("posdishesdata", posdishesdata);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resultMap;
    }

    /**
     * 预结单业务流程
     *
     * @param billPreReq
     * @param table
     * @param billlist
     * @param deskUser
     * @param billdetailedlists
     */
    private List<Billdetailedlist> doPreBill(BillPreReq billPreReq,Table table, Billlist billlist, Userinfo deskUser,List<Billdetailedlist> billdetailedlists) {
        /* 获取计算得出最新的账单价格列表(汇总)*/
        BillPriceBean billPriceBean = getPreBillPay(billPreReq,table, billlist, billdetailedlists);
        // Replaces the list passed in with a fresh read of the bill's lines, taken after
        // getBillPay has run. The caller saves this returned list.
        billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());

    	/*给账单设置价格*/
        billPriceService.setBillByConculate(billlist, billPriceBean);
        // -1 means "not set". The first discount price that is not -1 becomes favorableamount,
        // checked in this order: other discount, Alipay, coupons, member coupons, paper coupons.
        // The rest of totalconsume becomes unfavorableamount. Example: totalconsume 100,
        // otherdiscountprice -1 and alipayprice 30 give 30 and 70. If all five are -1, both
        // amounts stay -1.
        billlist.setFavorableamount(-1.0);
        billlist.setUnfavorableamount(-1.0);
        if (billlist.getOtherdiscountprice() != -1) {
            billlist.setFavorableamount(billlist.getOtherdiscountprice());
            billlist.setUnfavorableamount(ComputeUtil.sub(billlist.getTotalconsume(), billlist.getOtherdiscountprice()));
        } else if (billlist.getAlipayprice() != -1) {
            billlist.setFavorableamount(billlist.getAlipayprice());
            billlist.setUnfavorableamount(ComputeUtil.sub(billlist.getTotalconsume(), billlist.getAlipayprice()));
        } else if (billlist.getCouponsprice() != -1) {
            billlist.setFavorableamount(billlist.getCouponsprice());
            billlist.setUnfavorableamount(ComputeUtil.sub(billlist.getTotalconsume(), billlist.getCouponsprice()));
        } else if (billlist.getMembercouponsprice() != -1) {
            billlist.setFavorableamount(billlist.getMembercouponsprice());
            billlist.setUnfavorableamount(ComputeUtil.sub(billlist.getTotalconsume(), billlist.getMembercouponsprice()));
        } else if (billlist.getPapercouponsprice() != -1) {
            billlist.setFavorableamount(billlist.getPapercouponsprice());
            billlist.setUnfavorableamount(ComputeUtil.sub(billlist.getTotalconsume(), billlist.getPapercouponsprice()));
        }

        // Each member field from the request replaces the bill's value only when it is non-null.
        // membertypeid is the exception: it falls back to 0, not to the bill's value.
        billlist.setMemberno(billPreReq.getMemberno()!=null?billPreReq.getMemberno():billlist.getMemberno());
		billlist.setMemberphone(billPreReq.getMemberphone()!=null?billPreReq.getMemberphone():billlist.getMemberphone());
		billlist.setMembername(billPreReq.getMembername()!=null?billPreReq.getMembername():billlist.getMembername());
		billlist.setMembertype(billPreReq.getMembergrade()!=null?billPreReq.getMembergrade():billlist.getMembertype());
        billlist.setMembertypeid(billPreReq.getMembertypeid()!=null?billPreReq.getMembertypeid():0);
        // printflag 1 and one more printedlines record this pre-bill as a print. discountreason is
        // overwritten even when the request value is null.
        billlist.setPrintflag(1);
        billlist.setPrintedlines(billlist.getPrintedlines() + 1);
        billlist.setDiscountreason(billPreReq.getDiscountreason());

        /*折扣方案*/

        /*dsid = 0，不做处理
        * dsid = -1，表示取消折扣方案 取价改为pricea ，清除折扣*/
        if (billPreReq.getDsid() != null && billPreReq.getDsid() != 0) {
            if (billPreReq.getDsid() == -1) {
                //取消折扣方案
                CheckOutServiceImpl.updatePrice2Pricea(billdetailedlists);
                CheckOutServiceImpl.initDiscount(billdetailedlists);
                billlist.setDsid(0);
                billlist.setMemberpricetype(0);
                billlist.setDstype(0);
                billlist.setMemberpriceflag(0);
                billlist.setPricediff(0D);
            } else if (Objects.equals(billPreReq.getDstype(), 3)) {
                /*会员价：不改取价，不清除memberpriceflag和pricediff*/
                billlist.setDsid(billPreReq.getDsid());
                billlist.setMemberpricetype(billPreReq.getMemberpricetype() == null ? 0 : billPreReq.getMemberpricetype());
                // A null or 0 dstype keeps the bill's previous dstype.
                billlist.setDstype(billPreReq.getDstype() != null && billPreReq.getDstype() !=0?billPreReq.getDstype():billlist.getDstype());
            } else {
                //其他折扣方案：取价改为pricea
                CheckOutServiceImpl.updatePrice2Pricea(billdetailedlists);
                billlist.setDsid(billPreReq.getDsid());
                billlist.setMemberpricetype(billPreReq.getMemberpricetype() == null ? 0 : billPreReq.getMemberpricetype());
                billlist.setDstype(billPreReq.getDstype() != null && billPreReq.getDstype() !=0?billPreReq.getDstype():billlist.getDstype());

                billlist.setMemberpriceflag(0);
                billlist.setPricediff(0D);
            }
        }
        /*expandid为history时保留已有的值*/
        if (!StringUtils.equals(billPreReq.getExpandid(), "history")) {
            billlist.setExpandid(billPreReq.getExpandid() == null ? "" : billPreReq.getExpandid());
            billlist.setExpandtempletid(billPreReq.getExpandtempletid() == null ? "" : billPreReq.getExpandtempletid());
        }

        return billdetailedlists;
    }

    /**
     * 预结取价
     *
     * @param billPreReq
     * @param table
     * @param billlist
     * @param billdetailedlists
     * @return
     */
    BillPriceBean getPreBillPay(BillPreReq billPreReq,Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists) {
        // The request's dsid and dstype are used only when they are non-null and nonzero;
        // otherwise the bill's stored values are used. memberpricetype falls back to the bill's
        // value when null, and reservebalance and expanddiscount default to 0. membertypeid goes
        // through String.valueOf, so a null becomes the text "null".
        BillPriceBean billPriceBean=billPriceService.getBillPay(table, billlist, billdetailedlists, null,billPreReq.getDsid()!=null&&billPreReq.getDsid()!=0?billPreReq.getDsid():billlist.getDsid(),1, billPreReq.getDstype()!=null&&billPreReq.getDstype()!=0?billPreReq.getDstype():billlist.getDstype(),billPreReq.getCpqList(), billPreReq.getMemberpricetype() == null ? billlist.getMemberpricetype() : billPreReq.getMemberpricetype(), 0,String.valueOf(billPreReq.getMembertypeid()),  billPreReq.getReservebalance() == null ? 0D : billPreReq.getReservebalance(), 0, billPreReq.getExpandid(), billPreReq.getExpanddishs(), billPreReq.getExpanddiscount() == null ? 0D : billPreReq.getExpanddiscount(),null);
        return billPriceBean;
    }

    /**
     * 记录预结单信息
     *
     * @param billlist
     * @param billdetailedlists
     * @param payUser
     */
    void setBillPrintFromPre(Billlist billlist, List<Billdetailedlist> billdetailedlists,Userinfo payUser) {
        // Builds the snapshot from the bill's matching bean properties. It sets type 0 (printed
        // pre-bill), all detail lines as JSON, recovetime from pretime, and the operator as
        // recoveuserid.
        Billrecove billrecove = new Billrecove();
        BeanUtils.copyProperties(billlist, billrecove);
        billrecove.setType(0);//0=打印预结单
        billrecove.setDetailedinfo(JSON.toJSONString(billdetailedlists));
        billlist.setPrintflag(1);
        billrecove.setRecovetime(billlist.getPretime());
        billrecove.setRecoveuserid(payUser.getEpid());
        // The snapshot id comes from billPriceService.getMaxBillrecoveId before the insert.
        billrecove.setRecoveid(billPriceService.getMaxBillrecoveId());
        billrecoveDao.insert(billrecove);
    }
    
    
    /**
     * 获取云点餐二维码
     * @param tableno
     * @param printType 0=预结单 1=值台单
     * @return
     */
    public String getSaulPayCode(String tableno,int printType) {

        // Reads the static order settings. orderMode picks the URL kind (1, 3 for Weixin, 5 for
        // mini program), and wxdctype 0 makes mode 3 use the PathUtil-based ordering address.
        int type = OrderPlatformWebSocketServiceImpl.orderMode;
        boolean pzdc = OrderPlatformWebSocketServiceImpl.wxdctype == 0;
        Parametersetting parametersetting = cacheService.getParameterSetting();
    	//判断是否开启云点餐二维码
        if(OrderPlatformWebSocketServiceImpl.orderMode != 1 && OrderPlatformWebSocketServiceImpl.orderMode != 3 && OrderPlatformWebSocketServiceImpl.orderMode!=5) {
        	logger.info("------------------线上点餐服务未开启，不打印扫码支付二维码");
        }else{
        	// For the enabled modes, any of these turns the code off: an empty suid in mode 5,
        	// preform 0 when printing a pre-bill (printType 0), or tablepaymentcode 0 when
        	// printing a table slip (printType 1).
        	if(OrderPlatformWebSocketServiceImpl.orderMode == 5 && StringUtils.isEmpty(parametersetting.getSuid())){
        		logger.info("------------------小程序suid未设置，不打小程序点餐二维码");
        		return "";
			}if(printType==0&&parametersetting.getPreform()==0){
				logger.info("------------------预结单打印：后台设置为不打印，不打印扫码支付二维码");
        		return "";
			}
			if(printType==1&&parametersetting.getTablepaymentcode()==0){
				logger.info("------------------值台单打印：后台设置为不打印，不打印扫码支付二维码");
        		return "";
			}
		}
    	Configure configure = cacheService.getConfigure();
   		Organizations organizations = cacheService.getOrganizations();
    	// Without a configure, no code is produced in any mode, even mode 5, which does not read
    	// it.
    	if(configure == null) {
    		return "";
    	}
    	String tableInfo = "";
    	String codeUrl = "";
    	switch (type) {
		case 1:
			// The ids are joined with %2C, the URL-encoded comma, and a random 10-digit no_entry
			// value is added at the end.
			tableInfo = organizations.getMerchantglobalid()+"%2C"+organizations.getBrandglobalid()+"%2C"+organizations.getOgnglobalid()+"%2C"+tableno;
			codeUrl = configure.getTablepayqrcodeurl()+tableInfo+"?no_entry="+getFixLenthString(10);
			break;
		case 3://微信
			if (pzdc){
				if (organizations.getOmsid() != 0){
			        // The host is the web URL cut at its last colon, which drops the port. The
			        // path starts at the last "/pzca". These are joined with "wxdc/", then
			        // omsid-tableno.do?wx. An omsid of 0 leaves codeUrl empty, so an empty string
			        // is returned.
			        String ip = PathUtil.getWebUrl().substring(0,PathUtil.getWebUrl().lastIndexOf(":"));
			        String url = PathUtil.getWebUrl().substring(PathUtil.getWebUrl().lastIndexOf("/pzca"));
					codeUrl = ip + url + "wxdc" + "/" + organizations.getOmsid() + "-" + tableno + ".do?wx";
					logger.info("品智点餐地址-----[{}]",codeUrl);
				}else {
					logger.info("平台门店id未同步，无法生成二维码");
				}
				break;
			}
			tableInfo = organizations.getMerchantglobalid()+"%2C"+organizations.getBrandglobalid()+"%2C"+organizations.getOgnglobalid()+"%2C"+tableno;
			codeUrl = configure.getTablewxopnqrcodeurl()+tableInfo+"?no_entry="+getFixLenthString(10);
			break;
		case 5://小程序
			// Mode 5 builds query parameters from suid and the organization ids for a fixed QR
			// endpoint.
			tableInfo = "suid="+cacheService.getParameterSetting().getSuid()+"&business=2&bid="+organizations.getMerchantglobalid()+"&brid="+organizations.getBrandglobalid()+"&sid="+organizations.getOgnglobalid()+"&tid="+tableno;
			codeUrl ="https://app.welcrm.com/qrcode?"+tableInfo;
			logger.info("桌台({})小程序二维码参数({})",tableno,codeUrl);
			break;
		default:
			break;
		}
    	
     	if(StringUtils.isEmpty(codeUrl)) {
     		return "";
     	}
        // Uses the UTF-8 character set and the lowest error-correction level, L.
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

        // 生成二维码
        BitMatrix bitMatrix;
        try {
            // A 400x400 QR matrix is written to a temporary BMP file, read back as an image, and
            // the file is deleted. The image is then encoded again as BMP bytes.
            bitMatrix = new MultiFormatWriter().encode(codeUrl, BarcodeFormat.QR_CODE, 400, 400, hints);
            // 创建临时文件
            File outputFile=null;

            outputFile = File.createTempFile(System.currentTimeMillis()+"", ".bmp");

            // 写入文件
            MatrixToImageWriter.writeToFile(bitMatrix, "bmp", outputFile);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.setUseCache(false);
            BufferedImage image = ImageIO.read(outputFile);
            outputFile.delete();
            ImageIO.write(image, "bmp", baos);
            baos.toString().replace("\t","").replace("\f","").replace("\n","").replace("\b","");
            byte[] bs = baos.toByteArray();
            // Line breaks are removed from the Base64 text so it stays on one line. Any exception
            // in this block returns an empty string, so pre-checkout still goes ahead without a
            // code.
            String tablecode = getBase64ScalePicStr(bs, 400, 400, "bmp").replace("\r","").replace("\n","");
            
            return tablecode;
        } catch (Exception e) {
        	logger.info("扫付二维码生成失败",e);
        	return "";
        }
    }
    /**
     * 生成指定长度的随机数字字符串
     * 
     * @param strLength 随机字符长度
     * @return
     */
    private String getFixLenthString(int strLength) {
        // Each of the strLength passes adds one digit from 0 to 9 taken from Math.random, so 10
        // gives ten digits, possibly with leading zeros. The int array only sets how many passes
        // the loop makes.
        String str = "";
        int[] digits = new int[strLength];
    
        for (int i = 0; i < digits.length; i++) {
            str = str + String.valueOf((int) (10 * Math.random()));
        }
    
        return str;
    }
    /**
    * 将图片缩放到指定尺寸（白底居中）并转为base64字符串
    *
    * @param bytes 图片数据
    * @param width 目标宽度
    * @param height 目标高度
    * @param picType 图片格式
    * @return base64字符串
    */
    public static String getBase64ScalePicStr(byte[] bytes, int width, int height, String picType) {
        double ratio = 0.00;
        BufferedImage bi = null;
        InputStream is = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ImageIO.setUseCache(false);
            bi = ImageIO.read(is);
            BufferedImage image = bi;
    
            Image itemp = bi.getScaledInstance(width, height, BufferedImage.TYPE_BYTE_BINARY);
            // An image larger than the target is shrunk by one factor, the smaller of the height
            // and width ratios, so that it fits both ways. Example: 800x600 into 400x400 gives
            // ratios 0.667 and 0.5, so the factor is 0.5 and the result is 400x300.
            if (bi.getHeight() > height || bi.getWidth() > width) {
            	
			    double ratioHeight = new Integer(height).doubleValue() / bi.getHeight();
                double ratioWhidth = new Integer(width).doubleValue() / bi.getWidth();
                if (ratioHeight < ratioWhidth) {
                    ratio = ratioHeight;
                } else {
                    ratio = ratioWhidth;
                }
                AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(ratio, ratio), null);
                itemp = op.filter(bi, null);
            }
            // The canvas is 1-bit and filled white. The image is centred vertically when its width
            // equals the target width, and horizontally otherwise. Example: a 400x300 image is
            // drawn at y=50.
            BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
            Graphics2D g = canvas.createGraphics();
        
            
            g.setColor(Color.white);
            g.fillRect(0, 0, width, height);
            if (width == itemp.getWidth(null)) {
                g.drawImage(itemp, 0, (height - itemp.getHeight(null)) / 2, itemp.getWidth(null), itemp.getHeight(null), Color.white, null);
            } else {
                g.drawImage(itemp, (width - itemp.getWidth(null)) / 2, 0, itemp.getWidth(null), itemp.getHeight(null), Color.white, null);
            }
            g.dispose();
            ImageIO.write(canvas, picType, baos);
    
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bs = baos.toByteArray();
        String picStr = Base64.encodeBase64String(bs);
        return picStr;
    }

}
