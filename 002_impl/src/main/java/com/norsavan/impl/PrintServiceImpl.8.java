package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Language;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Practice;
import com.norsavan.model.Reportcategory;
import com.norsavan.model.Table;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {
    @Autowired
    private MenudishespriceDao menudishespriceDao;
    @Autowired
    private DictionaryDao dictionaryDao;
    @Autowired
    private PracticeDao practiceDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private ReportcategoryDao reportcategoryDao;
    @Autowired
    private BilldetailedDao billdetailedDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;
    @Autowired
    private LanguageDicService languageDicService;

    /**
     * Builds the dish block of a printed bill from the given rows. The rows are split into a
     * discount part and a non-discount part. Each part can be grouped by parent report category
     * with subtotals. Returns "" for null or empty input. language is dereferenced before any row
     * is read, so it must be non-null.
     */
    private String  getDishesDate(Billlist billhui, List<Billdetailedlist> billdetailedlists, Table table, int flag, int billType, int categoryFlag, int papertype, Language language){
        // Pattern without grouping: up to 11 fraction digits, no trailing zeros.
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        if(billdetailedlists==null || billdetailedlists.size()==0){
            return "";
        }
        // Widths for 80 paper: rule length, subtotal pads, and the two part-subtotal pads.
        int size=41;
        int categorysize=36;
        int categorylastsize=40;
        int cheapsize=16;
        int notcheapsize=14;
        // Only 58 switches to narrow widths; any other papertype keeps the 80 widths but prints no
        // unit price column.
        if(papertype==58){
            size=32;
            categorysize=28;
            categorylastsize=32;
            cheapsize=8;
            notcheapsize=6;
        }
        int isglmealmark=0;
        if (billhui.getMealflag()>0){
            isglmealmark=0;
        }
        // These accumulators span both loops: dishesnumber and rcAmount carry over, while each
        // part total belongs to one list.
        String dishesName="";
        double dishesCount =0;
        double cheapricetotal=0;
        double notcheapricetotal=0;
        String cheaptotalstr="";
        String notcheaptotalstr="";
        String dishesPrice ="";
        String dishesTotalPrice="";
        String blank="";
        String rcStr="";
        int dishesnumber=0;
        int rcid=0;
        String rcName="";
        double rcAmount=0;
        String DishesDate="";
        // The name header is padded after the text to 18. Each numeric header gets its pad first,
        // so the columns line up with the row values below.
        blank=ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname"),18);
        DishesDate=DishesDate+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname");
        DishesDate =DishesDate+blank;
        blank=ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Quantity"),5);
        DishesDate =DishesDate+blank;
        DishesDate =DishesDate+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Quantity");
        // The unit price column, header and values, exists only on 80 paper.
        if(papertype==80) {
            blank=ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Unitprice"),8);
            DishesDate =DishesDate+blank;
            DishesDate =DishesDate+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Unitprice");
        }
        blank=ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Amount"),9);
        DishesDate =DishesDate+blank;
        DishesDate =DishesDate+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Amount");
        DishesDate=DishesDate+"\r\n";
        // Rule under the header: 41 dashes on 80 paper, 32 on 58.
        for(int i=0;i<size;i++){
            DishesDate +="-";
        }
        DishesDate=DishesDate+"\r\n";
        int dstype=0;
        // dstype 3 enables the member-discount test used for the split and the labels.
        dstype=billhui.getDstype();
        Bill bill=new Bill();
        Billlist billlist=new Billlist();
        // Looks up the bill of the first row; billType 0 uses the billlist table, any other value
        // the bill table.
        if (billType==0) {
            billlist = billlistDao.get(billdetailedlists.get(0).getBillid());
        } else{
            bill = billDao.get(billdetailedlists.get(0).getBillid());
        }
        // Rows of the discount part, rows of the other part, and the per-member meal rows.
        List<Billdetailedlist> Cheapbilldetaileds=new ArrayList<>();
        List<Billdetailedlist> billdetaileds=new ArrayList<>();
        List<Billdetailedlist> mealdishes=new ArrayList<>();
        // If any row is a per-member meal row (mealmark 1), no split is made. Every row then goes
        // to the second list and is printed with its members.
        mealdishes=billdetailedlists.stream().filter(item->item.getMealmark()==1).collect(Collectors.toList());
        if(mealdishes.size()==0) {
            for (Billdetailedlist billdetailedlist : billdetailedlists) {
                if (billdetailedlist.getPackageitemid()==0){
                    // Rows are split only at the top level (packageitemid 0). Package children
                    // join through their parent below, never on their own. The first test is the
                    // member-discount case: dstype 3, a changed discount or price, not free, not
                    // special, and no single-dish discount.
                    if (dstype==3 && (billdetailedlist.getDiscount()!=100 || billdetailedlist.getPrice()!=billdetailedlist.getPricea()) && billdetailedlist.getFreeflag()==0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)&& billdetailedlist.getDandiscountflag() != 1) {//会员菜品
                        Cheapbilldetaileds.add(billdetailedlist);
                        if(billdetailedlist.getPackageflag()==1){
                            // A package row pulls in its own children, the rows whose
                            // packageitemid is this row's billdetailedid, so they print right
                            // after it in the same part.
                            Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(item->item.getPackageitemid()==billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                            // A package ordered more than once can leave children whose parent row
                            // is not in this list. They are fetched by parent id and attached here
                            // when the parent has the same dishesid. billType picks which DAO
                            // serves that lookup.
                            if (billdetailedlist.getCount()>1){
                                for (Billdetailedlist b1:billdetailedlists){
                                    if (b1.getPackagezfflag()==2||b1.getPackagezfflag()==1){
                                        List<Billdetailedlist> a=billdetailedlists.stream().filter(item->item.getBilldetailedid()==b1.getPackageitemid()).collect(Collectors.toList());
                                        if (a.size()==0){
                                            if(billType==0){
                                                Billdetailedlist detailedlist=billdetailedlistDao.get(b1.getPackageitemid());
                                                if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                    Cheapbilldetaileds.add(b1);
                                                }
                                            }else{
                                                Billdetailed detailedlist=billdetailedDao.get(b1.getPackageitemid());
                                                if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                    Cheapbilldetaileds.add(b1);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }else if(billdetailedlist.getDiscount()==100 && billdetailedlist.getFullcutflag()!=1){
                        billdetaileds.add(billdetailedlist);
                        if(billdetailedlist.getPackageflag()==1){
                            billdetaileds.addAll(billdetailedlists.stream().filter(item->item.getPackageitemid()==billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                            if (billdetailedlist.getCount()>1){
                                for (Billdetailedlist b1:billdetailedlists){
                                    if (b1.getPackagezfflag()==2||b1.getPackagezfflag()==1){
                                        List<Billdetailedlist> a=billdetailedlists.stream().filter(item->item.getBilldetailedid()==b1.getPackageitemid()).collect(Collectors.toList());
                                        if (a.size()==0){
                                            if(billType==0){
                                                Billdetailedlist detailedlist=billdetailedlistDao.get(b1.getPackageitemid());
                                                if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                    billdetaileds.add(b1);
                                                }
                                            }else{
                                                Billdetailed detailedlist=billdetailedDao.get(b1.getPackageitemid());
                                                if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                    billdetaileds.add(b1);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        //单独折扣
                        if(billdetailedlist.getDandiscountflag() != 1) {
                            Cheapbilldetaileds.add(billdetailedlist);
                            if(billdetailedlist.getPackageflag()==1){
                                Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(item->item.getPackageitemid()==billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                                if (billdetailedlist.getCount()>1){
                                    for (Billdetailedlist b1:billdetailedlists){
                                        if (b1.getPackagezfflag()==2||b1.getPackagezfflag()==1){
                                            List<Billdetailedlist> a=billdetailedlists.stream().filter(item->item.getBilldetailedid()==b1.getPackageitemid()).collect(Collectors.toList());
                                            if (a.size()==0){
                                                if(billType==0){
                                                    Billdetailedlist detailedlist=billdetailedlistDao.get(b1.getPackageitemid());
                                                    if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                        Cheapbilldetaileds.add(b1);
                                                    }
                                                }else{
                                                    Billdetailed detailedlist=billdetailedDao.get(b1.getPackageitemid());
                                                    if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                        Cheapbilldetaileds.add(b1);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }else{
                            billdetaileds.add(billdetailedlist);
                            if(billdetailedlist.getPackageflag()==1){
                                billdetaileds.addAll(billdetailedlists.stream().filter(item->item.getPackageitemid()==billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                                if (billdetailedlist.getCount()>1){
                                    for (Billdetailedlist b1:billdetailedlists){
                                        if (b1.getPackagezfflag()==2||b1.getPackagezfflag()==1){
                                            List<Billdetailedlist> a=billdetailedlists.stream().filter(item->item.getBilldetailedid()==b1.getPackageitemid()).collect(Collectors.toList());
                                            if (a.size()==0){
                                                if(billType==0){
                                                    Billdetailedlist detailedlist=billdetailedlistDao.get(b1.getPackageitemid());
                                                    if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                        billdetaileds.add(b1);
                                                    }
                                                }else{
                                                    Billdetailed detailedlist=billdetailedDao.get(b1.getPackageitemid());
                                                    if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                        billdetaileds.add(b1);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }else{
            // Every row is kept as given, children included, so package children here print
            // through their own packageitemid branch below.
            billdetaileds.addAll(billdetailedlists);
        }
        //参与优惠的部分
        for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
            double rpjiajiaAmount=0;
            dishesName=billdetailedlist.getDishesname();
            if (billdetailedlist.getMealmark()==1){
                List<BilldetailedMember> billdetailedMember=billdetailedMemberDao.getByBillForprint(billdetailedlist);
                if(billdetailedMember!=null && billdetailedMember.size()>0){
                    int isend=0;
                    double rcamountjl=rcAmount;
                    rcAmount=0;
                    for(BilldetailedMember b11:billdetailedMember){
                        if (b11.getPayflag()==1 || b11.getIsback()==1 || b11.getMembernum()<=0 ){
                            continue;
                        }
                        Billdetailedlist billdetailed=new Billdetailedlist();
                        billdetailed.setDishesname(b11.getMembername()+"-"+dishesName);
                        getBilldetaillist(billdetailedlist.getRcid(),b11,billdetailed,isglmealmark==1?1:0, billdetailedlist.getMenuid(),  billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());
                        String str=getMealmarkdishes(dishesTotalPrice,  cheapsize,categorylastsize, billdetaileds, Cheapbilldetaileds, categorysize, rcamountjl,  rcName,rcid, billdetailed, flag, billType, dishesnumber, table, dstype, categoryFlag,papertype);
                        if (str!=null && (!str.equals(""))){
                            Reportcategory reportcategory=reportcategoryDao.get(billdetailedlist.getRcid());
                            rcid=reportcategory.getFatherid();
                            rcName=languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                            dishesTotalPrice=String.format("%.2f",b11.getMembernum()*b11.getPricea()==0?0:b11.getMembernum()*b11.getPricea());
                            if (dishesTotalPrice!=null && (!dishesTotalPrice.equals(""))) {
                                rcAmount+= Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                            }
                            dishesnumber++;
                            DishesDate=DishesDate+str;
                            if (Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()){
                                DishesDate=DishesDate+"\r\n";
                            }
                        }

                    }
                }
                continue;
            }else if (billdetailedlist.getMealmark()==2){
                // This changes the caller's row objects, since the lists hold the same references
                // as the input. After return the row reads as top-level with price, pricea and
                // practiceamount all zero, so it prints as a numbered zero-price line.
                billdetailedlist.setPackageitemid(0);
                billdetailedlist.setPricea(0.0);
                billdetailedlist.setPrice(0.0);
                billdetailedlist.setPracticeamount(0.0);
            }
            rcStr="";
            dishesName="";
            dishesCount =0;
            dishesPrice ="";
            dishesTotalPrice="";
            blank="";
            //称重且没有称重的不显示
            if((billdetailedlist.getIsnoweighing()==1 && billdetailedlist.getCzcount()==0) || (flag==0 && billdetailedlist.getCount()<=0)){
                continue;
            }
            dishesName=dishesName+billdetailedlist.getDishesname();
            if (billdetailedlist.getPackageitemid()==0) {
                // Numbering counts only top-level rows and meal-member lines. It carries on from
                // the first list into the second, so numbers run through the whole bill.
                dishesnumber++;

                if (billdetailedlist.getPackageflag()==1){
                    if (billType==0) {
                        // Add-on amount of this package row, plus that of other rows of the same
                        // dish on the bill that are not in the printed list. flag 0 reads the
                        // current amount; any other flag reads the withdrawn amount.
                        rpjiajiaAmount=billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                        double rpjiajiaAmountnew=0;
                        // Only a package ordered more than once looks for its sibling rows of the
                        // same dish.
                        if (billdetailedlist.getCount()>1) {
                            List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                            List<Billdetailedlist> bs = billdetailedlistList.stream().filter(item -> item.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                            for (Billdetailedlist b : bs) {
                                if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                    if (flag==0){
                                        List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                        rpjiajiaAmountnew=billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                        if (ishavelist==null ||  ishavelist.size()==0){
                                            rpjiajiaAmount+=rpjiajiaAmountnew;
                                        }
                                    }else {
                                        List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                        rpjiajiaAmountnew=billdetailedlistDao.getbackRpjiajiaamount(b.getBilldetailedid());
                                        if (ishavelist==null ||  ishavelist.size()==0){
                                            rpjiajiaAmount+=rpjiajiaAmountnew;
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        // Same sum read from the bill tables for billType != 0.
                        rpjiajiaAmount=billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                        double rpjiajiaAmountnew=0;
                        if (billdetailedlist.getCount()>1) {
                            List<Billdetailed> billdetailedlistList = billdetailedDao.getByBillid(billdetailedlist.getBillid());
                            List<Billdetailed> bs = billdetailedlistList.stream().filter(item -> item.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                            for (Billdetailed b : bs) {
                                if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                    if (flag==0){
                                        List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                        rpjiajiaAmountnew=billdetailedDao.getRpjiajiaamount(b.getBilldetailedid());
                                        if (ishavelist==null ||  ishavelist.size()==0){
                                            rpjiajiaAmount+=rpjiajiaAmountnew;
                                        }
                                    }else {
                                        List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                        rpjiajiaAmountnew=billdetailedDao.getbackRpjiajiaamount(b.getBilldetailedid());
                                        if (ishavelist==null ||  ishavelist.size()==0){
                                            rpjiajiaAmount+=rpjiajiaAmountnew;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A dish with more than one price on this menu is told apart by its dictionary
                // entry after a slash, e.g. "name/<dnname>".
                List<Menudishesprice> menudishesprice=menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),billdetailedlist.getMenuid());
                if (menudishesprice.size()>1){
                    Dictionary dictionary=dictionaryDao.get(billdetailedlist.getDnid());
                    dishesName=dishesName+"/"+languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                }
                // Each marker is prepended, so the one added last prints first; a withdrawn gift
                // reads (withdraw)(gift)name. Gift and special never both apply, since special
                // requires freeflag != 1.
                if (billdetailedlist.getFreeflag()==1){//如果是消除赠
                    dishesName=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(gift)")+dishesName;
                }
                if (billdetailedlist.getCount() < 0){
                    dishesName=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(withdraw)")+dishesName;
                }
                //特价赠
                if (billdetailedlist.getFreeflag()!=1 && billdetailedlist.getSpecialOffer()==1){
                    dishesName=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(special)")+dishesName;
                }
                // The same label rules apply for either billType.
                if (billType==0) {
                    // These pick the label pair for the two part subtotals. The labels are shared
                    // across the method, so the last row that sets them wins. If no row sets them
                    // they stay empty and the part subtotal lines are left out.
                    if (dstype==3 && (billdetailedlist.getDiscount()!=100 || billdetailedlist.getPrice()!=billdetailedlist.getPricea()) && billdetailedlist.getFreeflag()==0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)&& billdetailedlist.getDandiscountflag() != 1) {//会员菜品
                        cheaptotalstr=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Participatinginmemberdiscounts");
                        notcheaptotalstr=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Donotparticipateinmembershipdiscounts");
                    }else if (billdetailedlist.getDiscount()!=100) {
                        if(billdetailedlist.getDandiscountflag() == 1){
                            dishesName=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(discount)")+dishesName;
                        }
                        cheaptotalstr=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofdishesparticipatingindiscounts");
                        notcheaptotalstr=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofnonparticipatediscountsdishes");
                    }
                } else{
                    if (dstype==3 && (billdetailedlist.getDiscount()!=100 || billdetailedlist.getPrice()!=billdetailedlist.getPricea()) && billdetailedlist.getFreeflag()==0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {//会员菜品
                        cheaptotalstr=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Participatinginmemberdiscounts");
                        notcheaptotalstr=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Donotparticipateinmembershipdiscounts");
                    }else if (billdetailedlist.getDiscount()!=100) {
                        if(billdetailedlist.getDandiscountflag() == 1) {
                            dishesName=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(discount)")+dishesName;
                        }
                        cheaptotalstr=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofdishesparticipatingindiscounts");
                        notcheaptotalstr=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofnonparticipatediscountsdishes");
                    }
                }
                // A full-cut row overrides whatever label pair was set before it.
                if (billdetailedlist.getFullcutflag()==1){
                    cheaptotalstr=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofparticipateinthefullreductionofferdishes");
                    notcheaptotalstr=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofnonparticipateinthefullreductionofferdishes");
                }
                if (billdetailedlist.getIsnoweighing() ==1 && billdetailedlist.getCzcount()==0){//称重且没有称重的不累加
                    dishesCount=billdetailedlist.getCount();
                    dishesPrice =String.format("%.2f",0.0);
                    dishesTotalPrice=String.format("%.2f",0.0);
                    cheapricetotal=cheapricetotal+Double.parseDouble(String.format("%.2f",0.0));
                } else if(billdetailedlist.getIsnoweighing() ==1){//称重
                    // A weighed dish is billed by its weighed quantity czcount, and falls back to
                    // count only when czcount is 0.
                    dishesCount=billdetailedlist.getCzcount()==0?billdetailedlist.getCount():billdetailedlist.getCzcount();
                    dishesPrice =String.format("%.2f",billdetailedlist.getPricea());
                    // The ==0 test turns -0.0 into 0.0: a withdrawn row with count -1 and price
                    // 0.0 gives -0.0, which "%.2f" would print as "-0.00".
                    dishesTotalPrice=String.format("%.2f",ComputeUtil.mul(dishesCount,billdetailedlist.getPricea())==0?0.0:dishesCount*billdetailedlist.getPricea());
                    cheapricetotal=cheapricetotal+Double.parseDouble(String.format("%.2f",ComputeUtil.mul(dishesCount,billdetailedlist.getPricea())==0?0.0:ComputeUtil.mul(dishesCount,billdetailedlist.getPricea())));
                }else{
                    dishesCount=billdetailedlist.getCount();
                    dishesPrice =String.format("%.2f",billdetailedlist.getPricea());
                    dishesTotalPrice=String.format("%.2f",dishesCount*billdetailedlist.getPricea()==0?0.0:dishesCount*billdetailedlist.getPricea());
                    // The total adds the value already rounded to two places, so the printed
                    // subtotal equals the sum of the printed lines. Example: count 3 × price 1.333
                    // = 3.999 prints "4.00", and 4.00 is what is added. Parsing the formatted text
                    // back assumes the default locale writes '.' as the decimal point; with a
                    // comma locale parseDouble throws NumberFormatException.
                    cheapricetotal=cheapricetotal+Double.parseDouble(String.format("%.2f",dishesCount*billdetailedlist.getPricea()==0?0.0:dishesCount*billdetailedlist.getPricea()));
                }
                // Category grouping works on the parent report category (fatherid). Rows must
                // arrive ordered by category: a category that shows up again after another one
                // gets a second subtotal line.
                if (categoryFlag==1) {
                    Reportcategory reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                    // rcid 0 means no group is open yet. The first categorised row opens one
                    // without printing a subtotal.
                    if (rcid == 0) {
                        rcid = reportcategory.getFatherid();
                        rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                        rcAmount = Double.valueOf(dishesTotalPrice);
                    } else if (rcid != reportcategory.getFatherid()) {
                        // A subtotal printed because the category changed comes before the row
                        // that changed it. Its pad is measured without the "****" prefix against
                        // categorysize, which is 4 less than categorylastsize, so it lines up with
                        // the final subtotal that counts the prefix.
                        blank=ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal")+String.format("%.2f",(rcAmount)),categorysize);
                        rcStr=rcStr+"****"+rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                        rcStr=rcStr+blank;
                        rcStr=rcStr+String.format("%.2f",(rcAmount));
                        rcStr=rcStr+"\r\n";
                        rcid = reportcategory.getFatherid();
                        rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                        rcAmount = Double.valueOf(dishesTotalPrice);
                        DishesDate=DishesDate+rcStr;
                    } else {
                        rcAmount += Double.valueOf(dishesTotalPrice);
                    }
                }
                // Example: the third numbered row prints as "3.name".
                dishesName=dishesnumber+"."+dishesName;
                // A long name wraps. The pad that moves the count column is measured on part of
                // the name, not all of it. "en" measures what makelinefeedend returns; other
                // languages measure the text after the full 18-byte lines.
                if(dishesName.length()>9)
                {
                    if(papertype==58){
                        if  ( dishesName.getBytes().length <= 18) {
                            blank=ComputeUtil.getBlank(dishesName,18);
                        }else{
                            if (language.getLanguage().equals("en")) {
                                blank=ComputeUtil.getBlank(makelinefeedend(dishesName),18);
                            }else {
                                blank=ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18/9*9),18);
                            }
                        }
                        dishesName=newlineDishesname(dishesName,papertype,0,language);
                    }else {
                        if  ( dishesName.getBytes().length <= 18) {
                            blank=ComputeUtil.getBlank(dishesName,18);
                        }else{
                            if (language.getLanguage().equals("en")) {
                                blank=ComputeUtil.getBlank(makelinefeedend(dishesName),18);
                            }else {
                                // Start index = full 18-byte lines × 9 characters. Example: a
                                // 40-byte name gives 40/18 = 2 lines, so the pad is measured from
                                // character 18 onward.
                                blank=ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
                            }
                        }
                        dishesName=newlineDishesname(dishesName,papertype,0,language);
                    }
                }else{
                    dishesName=dishesName.length()>9?dishesName.substring(0,9):dishesName;
                    blank=ComputeUtil.getBlank(dishesName,18);
                }
                DishesDate =DishesDate+dishesName;
                DishesDate =DishesDate+blank;
                // Counts print without trailing zeros or grouping, e.g. 2.5 as "2.5" and 3.0 as
                // "3".
                blank=ComputeUtil.getBlank(decimalFormat.format(dishesCount),5);
                DishesDate =DishesDate+blank;
                DishesDate =DishesDate+decimalFormat.format(dishesCount);
                // The price value prints only on 80 paper, matching the header.
                if(papertype==80) {
                    blank=ComputeUtil.getBlank(dishesPrice,8);
                    DishesDate =DishesDate+blank;
                    DishesDate =DishesDate+dishesPrice;
                }
                blank=ComputeUtil.getBlank(dishesTotalPrice,9);
                DishesDate =DishesDate+blank;
                DishesDate =DishesDate+dishesTotalPrice;
                // Only the list's last row, matched by billdetailedid, closes the part; every
                // other row just ends its line.
                if (Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()){
                    // A last row with a practice prints no trailer here; the practice line below
                    // writes it.
                    if (billdetailedlist.getPracticeid()!=0){
                        DishesDate=DishesDate+"\r\n";
                    }else if(billdetaileds.size()>0){
                        if (categoryFlag==1) {
                            DishesDate = DishesDate + "\r\n";
                            rcName = "****" + rcName;
                            // Here rcName keeps the "****" prefix, so the pad measures it against
                            // categorylastsize.
                            blank = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", (rcAmount)), categorylastsize);
                            rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                            rcStr = rcStr + blank;
                            rcStr = rcStr + String.format("%.2f", (rcAmount));
                            DishesDate = DishesDate + rcStr;
                        }
                        if(!cheaptotalstr.equals("")) {
                            DishesDate = DishesDate + "\r\n";
                            // The pad is measured on the amount alone and placed between label and
                            // amount.
                            blank = ComputeUtil.getBlank(String.format("%.2f", (cheapricetotal)), cheapsize);
                            DishesDate = DishesDate + cheaptotalstr + blank;
                            DishesDate = DishesDate + String.format("%.2f", (cheapricetotal));
                        }
                        DishesDate=DishesDate+"\r\n";
                    }else{
                        if (categoryFlag==1) {
                            DishesDate = DishesDate + "\r\n";
                            rcName = "****" + rcName;
                            blank = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", (rcAmount)), categorylastsize);
                            rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                            rcStr = rcStr + blank;
                            rcStr = rcStr + String.format("%.2f", (rcAmount));
                            DishesDate = DishesDate + rcStr;
                        }
                    }
                }else {
                    DishesDate=DishesDate+"\r\n";
                }
            }else{
                // A package child is indented and unnumbered. It shows its add-on price,
                // rpjiajiaamount, and not the dish price.
                dishesName="  --"+dishesName;
                dishesCount=billdetailedlist.getCount();
                dishesPrice =String.format("%.2f",billdetailedlist.getRpjiajiaamount());
                dishesTotalPrice=String.format("%.2f",billdetailedlist.getRpjiajiaamount()*dishesCount==0?0.0:billdetailedlist.getRpjiajiaamount()*dishesCount);
                cheapricetotal=cheapricetotal+Double.parseDouble(dishesTotalPrice);
                // The child's add-on amount counts toward the part total and the parent's category
                // group.
                rcAmount += Double.parseDouble(dishesTotalPrice);
                List<Menudishesprice> menudishesprice=menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),billdetailedlist.getMenuid());
                if (menudishesprice.size()>1){
                    Dictionary dictionary=dictionaryDao.get(billdetailedlist.getDnid());
                    dishesName=dishesName+"/"+languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                }
                if(dishesName.length()>9)
                {
                    if(papertype==58){
                        if  ( dishesName.getBytes().length <= 18) {
                            blank=ComputeUtil.getBlank(dishesName,18);
                        }else{
                            if (language.getLanguage().equals("en")) {
                                blank=ComputeUtil.getBlank(makelinefeedend(dishesName),18);
                            }else {
                                blank=ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
                            }
                            dishesName=newlineDishesname(dishesName,papertype,1,language);
                        }
                    }else{
                        if  ( dishesName.getBytes().length <= 18) {
                            blank=ComputeUtil.getBlank(dishesName,18);
                        }else{
                            if (language.getLanguage().equals("en")) {
                                blank=ComputeUtil.getBlank(makelinefeedend(dishesName),18);
                            }else {
                                blank=ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
                            }
                            dishesName=newlineDishesname(dishesName,papertype,1,language);
                        }
                    }
                }else{
                    dishesName=dishesName.length()>9?dishesName.substring(0,9):dishesName;
                    blank=ComputeUtil.getBlank(dishesName,18);
                }
                DishesDate =DishesDate+dishesName;
                DishesDate =DishesDate+blank;
                blank=ComputeUtil.getBlank(decimalFormat.format(dishesCount),5);
                DishesDate =DishesDate+blank;
                DishesDate =DishesDate+decimalFormat.format(dishesCount);
                if(papertype==80) {
                    blank=ComputeUtil.getBlank(dishesPrice,8);
                    DishesDate =DishesDate+blank;
                    DishesDate =DishesDate+dishesPrice;
                }
                blank=ComputeUtil.getBlank(dishesTotalPrice,9);
                DishesDate =DishesDate+blank;
                DishesDate =DishesDate+dishesTotalPrice;
                // The child row closes the part when it is last, with the same trailers as a
                // top-level row.
                if (Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {
                    if(billdetaileds.size()>0) {
                        if (billdetailedlist.getPracticeid() != 0) {
                            DishesDate = DishesDate + "\r\n";
                        } else {
                            if (categoryFlag==1) {
                                DishesDate = DishesDate + "\r\n";
                                rcName = "****" + rcName;
                                blank = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", (rcAmount)), categorylastsize);
                                rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                rcStr = rcStr + blank;
                                rcStr = rcStr + String.format("%.2f", (rcAmount));
                                DishesDate = DishesDate + rcStr;
                            }
                            if(!cheaptotalstr.equals("")) {
                                DishesDate = DishesDate + "\r\n";
                                blank = ComputeUtil.getBlank(String.format("%.2f", (cheapricetotal)), cheapsize);
                                DishesDate = DishesDate + cheaptotalstr + blank;
                                DishesDate = DishesDate + String.format("%.2f", (cheapricetotal));
                            }
                            DishesDate = DishesDate + "\r\n";
                        }
                    }else{
                        if (billdetailedlist.getPracticeid() != 0) {
                            DishesDate = DishesDate + "\r\n";
                        }else {
                            if (categoryFlag==1) {
                                DishesDate = DishesDate + "\r\n";
                                rcName = "****" + rcName;
                                blank = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", (rcAmount)), categorylastsize);
                                rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                rcStr = rcStr + blank;
                                rcStr = rcStr + String.format("%.2f", (rcAmount));
                                DishesDate = DishesDate + rcStr;
                            }
                        }
                    }
                }else {
                    DishesDate=DishesDate+"\r\n";
                }
            }
            // A practice prints on its own line with its price. If the practice lookup returns
            // null, nothing is printed for it, and neither is the trailer that the last row leaves
            // to this block.
            if (billdetailedlist.getPracticeid()!=0){//有做法
                Practice practice=practiceDao.get(billdetailedlist.getPracticeid());
                if(practice!=null){
                    dishesName=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Practice:")+languageDicService.baseDataTranslate(language.getLanguageid(),"practice",practice.getPracticeid(),practice.getPracticename());
                    // An unweighed dish and a practice on a package child print the practice name
                    // with a zero price.
                    if(  (billdetailedlist.getIsnoweighing() ==1 && billdetailedlist.getCzcount()==0) || billdetailedlist.getPackageitemid()!=0){//称重且没有称重的做法名字显示，但是价格为0
                        dishesCount=billdetailedlist.getCount();
                        dishesPrice =String.format("%.2f",(double)0);
                        dishesTotalPrice=String.format("%.2f",(double)0);
                        cheapricetotal=cheapricetotal+Double.parseDouble(String.format("%.2f",(double)0));
                    } else if(billdetailedlist.getPracticetype()==0){
                        dishesCount=billdetailedlist.getCount();
                        dishesPrice =String.format("%.2f",billdetailedlist.getPracticeamount());
                        dishesTotalPrice=String.format("%.2f",billdetailedlist.getPracticeamount()*dishesCount);
                        cheapricetotal=cheapricetotal+Double.parseDouble(String.format("%.2f",billdetailedlist.getPracticeamount()*dishesCount));
                    }
                    else {
                        // Other practice types charge by valuationcount instead of count.
                        dishesCount=billdetailedlist.getValuationcount();
                        dishesPrice =String.format("%.2f",billdetailedlist.getPracticeamount());
                        dishesTotalPrice=String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
                        cheapricetotal=cheapricetotal+Double.parseDouble(String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount)));
                    }
                    if(dishesName.length()>9)
                    {
                        if(papertype==58) {
                            if (dishesName.getBytes().length <= 18) {
                                blank = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                if (language.getLanguage().equals("en")) {
                                    blank=ComputeUtil.getBlank(makelinefeedend(dishesName),18);
                                }else {
                                    blank = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                                }
                                dishesName = newlineDishesname(dishesName, papertype, 0, language);
                            }
                        }else {
                            if (dishesName.getBytes().length <= 18) {
                                blank = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                if (language.getLanguage().equals("en")) {
                                    blank=ComputeUtil.getBlank(makelinefeedend(dishesName),18);
                                }else {
                                    blank = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                                }
                                dishesName = newlineDishesname(dishesName, papertype, 0, language);
                            }
                        }
                    }else{
                        dishesName=dishesName.length()>9?dishesName.substring(0,9):dishesName;
                        blank=ComputeUtil.getBlank(dishesName,18);
                    }
                    DishesDate =DishesDate+dishesName;
                    DishesDate =DishesDate+blank;
                    blank=ComputeUtil.getBlank(decimalFormat.format(dishesCount),5);
                    DishesDate =DishesDate+blank;
                    DishesDate =DishesDate+decimalFormat.format(dishesCount);
                    if(papertype==80) {
                        blank=ComputeUtil.getBlank(dishesPrice,8);
                        DishesDate =DishesDate+blank;
                        DishesDate =DishesDate+dishesPrice;
                    }
                    blank=ComputeUtil.getBlank(dishesTotalPrice,9);
                    DishesDate =DishesDate+blank;
                    // A zero practice amount always prints "0.00", whatever the product came to.
                    if(billdetailedlist.getPracticeamount()==0){
                        DishesDate =DishesDate+String.format("%.2f",(double)0);
                    }else{
                        DishesDate =DishesDate+dishesTotalPrice;
                    }
                    // The practice amount joins the current category group, so the category
                    // subtotal includes it.
                    rcAmount += Double.valueOf(dishesTotalPrice);
                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()){
                        if(billdetaileds.size()>0) {

                            if (categoryFlag==1) {
                                DishesDate = DishesDate + "\r\n";
                                rcName = "****" + rcName;
                                blank = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", (rcAmount)), categorylastsize);
                                rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                rcStr = rcStr + blank;
                                rcStr = rcStr + String.format("%.2f", (rcAmount));
                                DishesDate = DishesDate + rcStr;
                            }
                            if(!cheaptotalstr.equals("")) {
                                DishesDate = DishesDate + "\r\n";
                                blank = ComputeUtil.getBlank(String.format("%.2f", (cheapricetotal)), cheapsize);
                                DishesDate = DishesDate + cheaptotalstr + blank;
                                DishesDate = DishesDate + String.format("%.2f", (cheapricetotal));
                            }
                            DishesDate=DishesDate+"\r\n";
                        }else{
                            if (categoryFlag==1) {
                                DishesDate = DishesDate + "\r\n";
                                rcName = "****" + rcName;
                                blank = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", (rcAmount)), categorylastsize);
                                rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                rcStr = rcStr + blank;
                                rcStr = rcStr + String.format("%.2f", (rcAmount));
                                DishesDate = DishesDate + rcStr;
                            }
                        }
                    }else{
                        DishesDate=DishesDate+"\r\n";
                    }
                }
            }
        }
        //没有参与会员优惠
        rcid=0;
        // Rows outside any discount. They use the same layout as above, plus a (full) marker, and
        // close with the second label of the pair.
        for (Billdetailedlist billdetailedlist : billdetaileds) {
            double rpjiajiaAmount=0;
            dishesName=billdetailedlist.getDishesname();
            // A meal row prints one line per member. The member name goes before the dish name,
            // and rcAmount restarts from the members' amounts.
            if (billdetailedlist.getMealmark()==1){
                List<BilldetailedMember> billdetailedMember=billdetailedMemberDao.getByBillForprint(billdetailedlist);
                if(billdetailedMember!=null && billdetailedMember.size()>0){
                    int isend=0;
                    double rcamountjl=rcAmount;
                    rcAmount=0;
                    for(BilldetailedMember b11:billdetailedMember){
                        // Only paid members (payflag 1) are skipped in this list.
                        if (b11.getPayflag()==1){
                            continue;
                        }
                        Billdetailedlist billdetailed=new Billdetailedlist();
                        billdetailed.setDishesname(b11.getMembername()+"-"+dishesName);
                        getBilldetaillist(billdetailedlist.getRcid(),b11,billdetailed,isglmealmark==1?1:0, billdetailedlist.getMenuid(),  billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());
                        String str=getnochaearpMealmarkdishes(dishesTotalPrice,  notcheapsize, categorylastsize, billdetaileds, Cheapbilldetaileds, categorysize, rcamountjl,  rcName,rcid, billdetailed, flag, billType, dishesnumber, table, dstype, categoryFlag,papertype);
                        if (str!=null && (!str.equals(""))){
                            Reportcategory reportcategory=reportcategoryDao.get(billdetailedlist.getRcid());
                            rcid=reportcategory.getFatherid();
                            rcName=languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                            // Member amount = membernum × pricea to two places, e.g. 2 × 15.5
                            // gives "31.00".
                            dishesTotalPrice=String.format("%.2f",b11.getMembernum()*b11.getPricea()==0?0:b11.getMembernum()*b11.getPricea());
                            if (dishesTotalPrice!=null && (!dishesTotalPrice.equals(""))) {
                                rcAmount+= Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                            }
                            dishesnumber++;
                            DishesDate=DishesDate+str;
                            if (billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()){
                                DishesDate=DishesDate+"\r\n";
                            }
                        }

                    }
                }
                // The meal row itself prints no dish or practice line; only its members show.
                continue;
            }else if (billdetailedlist.getMealmark()==2){
                // Same reset as in the first list: this changes the caller's row to a zero-price
                // top-level line.
                billdetailedlist.setPackageitemid(0);
                billdetailedlist.setPricea(0.0);
                billdetailedlist.setPrice(0.0);
                billdetailedlist.setPracticeamount(0.0);
            }
            rcStr="";
            dishesName="";
            dishesCount =0;
            dishesPrice ="";
            dishesTotalPrice="";
            blank="";
            //称重且没有称重的不显示
            if ((billdetailedlist.getIsnoweighing()==1 && billdetailedlist.getCzcount()==0) || (flag==0 && billdetailedlist.getCount()<=0)){
                continue;
            }

            dishesName=dishesName+billdetailedlist.getDishesname();
            if (billdetailedlist.getPackageitemid()==0){
                dishesnumber++;

                if (billdetailedlist.getPackageflag()==1){
                    if (billType==0) {
                        rpjiajiaAmount=billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                        double rpjiajiaAmountnew=0;
                        if (billdetailedlist.getCount()>1) {
                            List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                            List<Billdetailedlist> bs = billdetailedlistList.stream().filter(item -> item.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                            for (Billdetailedlist b : bs) {
                                if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                    if (flag==0){
                                        List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                        rpjiajiaAmountnew=billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                        if (ishavelist==null ||  ishavelist.size()==0){
                                            rpjiajiaAmount+=rpjiajiaAmountnew;
                                        }
                                    }else {
                                        List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                        rpjiajiaAmountnew=billdetailedlistDao.getbackRpjiajiaamount(b.getBilldetailedid());
                                        if (ishavelist==null ||  ishavelist.size()==0){
                                            rpjiajiaAmount+=rpjiajiaAmountnew;
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        rpjiajiaAmount=billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                        double rpjiajiaAmountnew=0;
                        if (billdetailedlist.getCount()>1) {
                            List<Billdetailed> billdetailedlistList = billdetailedDao.getByBillid(billdetailedlist.getBillid());
                            List<Billdetailed> bs = billdetailedlistList.stream().filter(item -> item.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                            for (Billdetailed b : bs) {
                                if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                    if (flag==0){
                                        List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                        rpjiajiaAmountnew=billdetailedDao.getRpjiajiaamount(b.getBilldetailedid());
                                        if (ishavelist==null ||  ishavelist.size()==0){
                                            rpjiajiaAmount+=rpjiajiaAmountnew;
                                        }
                                    }else {
                                        List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                        rpjiajiaAmountnew=billdetailedDao.getbackRpjiajiaamount(b.getBilldetailedid());
                                        if (ishavelist==null ||  ishavelist.size()==0){
                                            rpjiajiaAmount+=rpjiajiaAmountnew;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                List<Menudishesprice> menudishesprice=menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),billdetailedlist.getMenuid());
                if (menudishesprice.size()>1){
                    Dictionary dictionary=dictionaryDao.get(billdetailedlist.getDnid());
                    dishesName=dishesName+"/"+languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                }
                if (billdetailedlist.getFreeflag()==1){//如果是消除赠
                    dishesName=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(gift)")+dishesName;
                }
                // Full-cut rows reach this list only with dandiscountflag 1 or when no split was
                // made.
                if (billdetailedlist.getFullcutflag()==1){
                    dishesName=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(full)")+dishesName;
                }
                if (billdetailedlist.getCount() < 0){
                    dishesName=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(withdraw)")+dishesName;
                }
                //特价赠
                if (billdetailedlist.getFreeflag()!=1 && billdetailedlist.getSpecialOffer()==1){
                    dishesName=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(special)")+dishesName;
                }
                if (billType==0) {
                    // Here a member-discount row gets the (discount) marker only with its own
                    // discount, dandiscountflag 1.
                    if (dstype==3 && (billdetailedlist.getDiscount()!=100 || billdetailedlist.getPrice()!=billdetailedlist.getPricea()) && billdetailedlist.getFreeflag()==0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)) {//会员菜品
                        if (billdetailedlist.getDiscount()!=100 && billdetailedlist.getDandiscountflag() == 1) {
                            dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(discount)") + dishesName;
                        }
                    } else if (billdetailedlist.getDiscount()!=100) {
                        if (billdetailedlist.getDandiscountflag() == 1) {
                            dishesName=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(discount)")+dishesName;
                        }
                    }
                }else {
                    if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)) {//会员菜品
                        if (billdetailedlist.getDiscount()!=100 && billdetailedlist.getDandiscountflag() ==1) {
                            dishesName=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(discount)")+dishesName;
                        }
                    }else if (billdetailedlist.getDiscount()!=100) {
                        if (billdetailedlist.getDandiscountflag() == 1) {
                            dishesName=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(discount)")+dishesName;
                        }
                    }
                }
                if (billdetailedlist.getIsnoweighing() ==1 && billdetailedlist.getCzcount()==0){//称重且没有称重的不累加
                    dishesCount=billdetailedlist.getCount();
                    dishesPrice =String.format("%.2f",(double)0);
                    dishesTotalPrice=String.format("%.2f",(double)0);
                    notcheapricetotal=notcheapricetotal+Double.parseDouble(String.format("%.2f",(double)0));
                } else  if(billdetailedlist.getIsnoweighing() ==1){//称重
                    dishesCount=billdetailedlist.getCzcount()==0?billdetailedlist.getCount():billdetailedlist.getCzcount();
                    dishesPrice =String.format("%.2f",billdetailedlist.getPricea());
                    dishesTotalPrice=String.format("%.2f",ComputeUtil.mul(dishesCount,billdetailedlist.getPricea())==0?0.0:ComputeUtil.mul(dishesCount,billdetailedlist.getPricea()));
                    notcheapricetotal=notcheapricetotal+Double.parseDouble(String.format("%.2f",ComputeUtil.mul(dishesCount,billdetailedlist.getPricea())==0?0.0:ComputeUtil.mul(dishesCount,billdetailedlist.getPricea())));
                } else{
                    dishesCount=billdetailedlist.getCount();
                    dishesPrice =String.format("%.2f",billdetailedlist.getPricea());
                    dishesTotalPrice=String.format("%.2f",dishesCount*billdetailedlist.getPricea()==0?0.0:dishesCount*billdetailedlist.getPricea());
                    notcheapricetotal=notcheapricetotal+Double.parseDouble(String.format("%.2f",dishesCount*billdetailedlist.getPricea()==0?0.0:dishesCount*billdetailedlist.getPricea()));
                }
                if (categoryFlag==1) {
                    Reportcategory reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                    if (rcid == 0) {
                        rcid = reportcategory.getFatherid();
                        rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                        rcAmount = Double.valueOf(dishesTotalPrice);
                    } else if (rcid != reportcategory.getFatherid()) {
                        blank=ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal")+String.format("%.2f",(rcAmount)),categorysize);
                        rcStr=rcStr+"****"+rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                        rcStr=rcStr+blank;
                        rcStr=rcStr+String.format("%.2f",(rcAmount));
                        rcStr=rcStr+"\r\n";
                        rcid = reportcategory.getFatherid();
                        rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                        rcAmount = Double.valueOf(dishesTotalPrice);
                        DishesDate = DishesDate + rcStr;
                    } else {
                        rcAmount += Double.valueOf(dishesTotalPrice);
                    }
                }
                // Numbering continues from the first list.
                dishesName=dishesnumber+"."+dishesName;
                if(dishesName.length()>9)
                {
                    if(papertype==58) {
                        if (dishesName.getBytes().length <= 18) {
                            blank = ComputeUtil.getBlank(dishesName, 18);
                        } else {
                            if (language.getLanguage().equals("en")) {
                                blank=ComputeUtil.getBlank(makelinefeedend(dishesName),18);
                            }else {
                                blank = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                            }
                            dishesName = newlineDishesname(dishesName, papertype, 0, language);
                        }
                    }
                    else {
                        if (dishesName.getBytes().length <= 18) {
                            blank = ComputeUtil.getBlank(dishesName, 18);
                        } else {
                            if (language.getLanguage().equals("en")) {
                                blank=ComputeUtil.getBlank(makelinefeedend(dishesName),18);
                            }else {
                                blank = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                            }
                            dishesName = newlineDishesname(dishesName, papertype, 0, language);
                        }
                    }
                }else{
                    dishesName=dishesName.length()>9?dishesName.substring(0,9):dishesName;
                    blank=ComputeUtil.getBlank(dishesName,18);
                }
                DishesDate =DishesDate+dishesName;
                DishesDate =DishesDate+blank;
                blank=ComputeUtil.getBlank(decimalFormat.format(dishesCount),5);
                DishesDate =DishesDate+blank;
                DishesDate =DishesDate+decimalFormat.format(dishesCount);
                if(papertype==80) {
                    blank=ComputeUtil.getBlank(dishesPrice,8);
                    DishesDate =DishesDate+blank;
                    DishesDate =DishesDate+dishesPrice;
                }
                blank=ComputeUtil.getBlank(dishesTotalPrice,9);
                DishesDate =DishesDate+blank;
                DishesDate =DishesDate+dishesTotalPrice;
                // The second part's subtotal prints only when the first part had rows, and comes
                // after the final category subtotal.
                if (billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {
                    if(Cheapbilldetaileds.size()>0) {
                        if (billdetailedlist.getPracticeid() != 0) {
                            DishesDate = DishesDate + "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                DishesDate = DishesDate + "\r\n";
                                rcName = "****" + rcName;
                                blank = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", (rcAmount)), categorylastsize);
                                rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                rcStr = rcStr + blank;
                                rcStr = rcStr + String.format("%.2f", (rcAmount));
                                DishesDate = DishesDate + rcStr;
                            }
                            if(!notcheaptotalstr.equals("")) {
                                DishesDate = DishesDate + "\r\n";
                                // The pad is measured on the amount only, against the narrower
                                // notcheapsize.
                                blank = ComputeUtil.getBlank(String.format("%.2f", (notcheapricetotal)), notcheapsize);
                                DishesDate = DishesDate + notcheaptotalstr + blank;
                                DishesDate = DishesDate + String.format("%.2f", (notcheapricetotal));
                            }
                        }
                    }else{
                        if (billdetailedlist.getPracticeid() != 0) {
                            DishesDate = DishesDate + "\r\n";
                        }else {
                            if (categoryFlag==1) {
                                DishesDate = DishesDate + "\r\n";
                                rcName = "****" + rcName;
                                blank = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", (rcAmount)), categorylastsize);
                                rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                rcStr = rcStr + blank;
                                rcStr = rcStr + String.format("%.2f", (rcAmount));
                                DishesDate = DishesDate + rcStr;
                            }
                        }
                    }
                }else {
                    DishesDate=DishesDate+"\r\n";
                }
            }else{
                dishesName="  --"+dishesName;
                dishesCount=billdetailedlist.getCount();
                dishesPrice =String.format("%.2f",billdetailedlist.getRpjiajiaamount());
                dishesTotalPrice=String.format("%.2f",billdetailedlist.getRpjiajiaamount()*dishesCount==0?0.0:billdetailedlist.getRpjiajiaamount()*dishesCount);
                notcheapricetotal=notcheapricetotal+Double.parseDouble(String.format("%.2f",billdetailedlist.getRpjiajiaamount()*dishesCount==0?0.0:billdetailedlist.getRpjiajiaamount()*dishesCount));
                // The child's add-on amount is rounded to two places before joining the group, as
                // its printed line is.
                rcAmount += Double.parseDouble(String.format("%.2f",billdetailedlist.getRpjiajiaamount()*dishesCount==0?0.0:billdetailedlist.getRpjiajiaamount()*dishesCount));
                List<Menudishesprice> menudishesprice=menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),billdetailedlist.getMenuid());
                if (menudishesprice.size()>1){
                    Dictionary dictionary=dictionaryDao.get(billdetailedlist.getDnid());
                    dishesName=dishesName+"/"+languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                }
                if(dishesName.length()>9)
                {
                    if(papertype==58) {
                        if (dishesName.getBytes().length <= 18) {
                            blank = ComputeUtil.getBlank(dishesName, 18);
                        } else {
                            if (language.getLanguage().equals("en")) {
                                blank=ComputeUtil.getBlank(makelinefeedend(dishesName),18);
                            }else {
                                blank = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                            }
                            dishesName = newlineDishesname(dishesName, papertype, 1, language);
                        }
                    }else{
                        if (dishesName.getBytes().length <= 18) {
                            blank = ComputeUtil.getBlank(dishesName, 18);
                        } else {
                            if (language.getLanguage().equals("en")) {
                                blank=ComputeUtil.getBlank(makelinefeedend(dishesName),18);
                            }else {
                                blank = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                            }
                            dishesName = newlineDishesname(dishesName, papertype, 1, language);
                        }
                    }
                }else{
                    dishesName=dishesName.length()>9?dishesName.substring(0,9):dishesName;
                    blank=ComputeUtil.getBlank(dishesName,18);
                }
                DishesDate =DishesDate+dishesName;
                DishesDate =DishesDate+blank;
                blank=ComputeUtil.getBlank(decimalFormat.format(dishesCount),5);
                DishesDate =DishesDate+blank;
                DishesDate =DishesDate+decimalFormat.format(dishesCount);
                if(papertype==80) {
                    blank=ComputeUtil.getBlank(dishesPrice,8);
                    DishesDate =DishesDate+blank;
                    DishesDate =DishesDate+dishesPrice;
                }
                blank=ComputeUtil.getBlank(dishesTotalPrice,9);
                DishesDate =DishesDate+blank;
                DishesDate =DishesDate+dishesTotalPrice;
                if (billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {
                    if(Cheapbilldetaileds.size()>0) {
                        if (billdetailedlist.getPracticeid() != 0) {
                            DishesDate = DishesDate + "\r\n";
                        } else {
                            if (categoryFlag==1) {
                                DishesDate = DishesDate + "\r\n";
                                rcName = "****" + rcName;
                                blank = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", (rcAmount)), categorylastsize);
                                rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                rcStr = rcStr + blank;
                                rcStr = rcStr + String.format("%.2f", (rcAmount));
                                DishesDate = DishesDate + rcStr;
                            }
                            if(!notcheaptotalstr.equals("")) {
                                DishesDate = DishesDate + "\r\n";
                                blank = ComputeUtil.getBlank(String.format("%.2f", (notcheapricetotal)), notcheapsize);
                                DishesDate = DishesDate + notcheaptotalstr + blank;
                                DishesDate = DishesDate + String.format("%.2f", (notcheapricetotal));
                            }
                        }
                    }else{
                        if (billdetailedlist.getPracticeid() != 0) {
                            DishesDate = DishesDate + "\r\n";
                        }else {
                            if (categoryFlag==1) {
                                DishesDate = DishesDate + "\r\n";
                                rcName = "****" + rcName;
                                blank = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", (rcAmount)), categorylastsize);
                                rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                rcStr = rcStr + blank;
                                rcStr = rcStr + String.format("%.2f", (rcAmount));
                                DishesDate = DishesDate + rcStr;
                            }
                        }
                    }
                }else {
                    DishesDate=DishesDate+"\r\n";
                }
            }
            // Practice line for the second part; it adds to notcheapricetotal.
            if (billdetailedlist.getPracticeid()!=0){//有做法
                Practice practice=practiceDao.get(billdetailedlist.getPracticeid());
                if(practice!=null){
                    dishesName=languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Practice:")+languageDicService.baseDataTranslate(language.getLanguageid(),"practice",practice.getPracticeid(),practice.getPracticename());
                    if(  (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount()==0)  || billdetailedlist.getPackageitemid()!=0){//称重且没有称重的做法名字显示
                        dishesCount=billdetailedlist.getCount();
                        dishesPrice =String.format("%.2f",(double)0);
                        dishesTotalPrice=String.format("%.2f",(double)0);
                        notcheapricetotal=notcheapricetotal+Double.parseDouble(String.format("%.2f",(double)0));
                    } else if(billdetailedlist.getPracticetype()==0){
                        dishesCount=billdetailedlist.getCount();
                        dishesPrice =String.format("%.2f",billdetailedlist.getPracticeamount());
                        dishesTotalPrice=String.format("%.2f",billdetailedlist.getPracticeamount()*dishesCount);
                        notcheapricetotal=notcheapricetotal+Double.parseDouble(String.format("%.2f",billdetailedlist.getPracticeamount()*dishesCount));
                    }
                    else {
                        dishesCount=billdetailedlist.getValuationcount();
                        dishesPrice =String.format("%.2f",billdetailedlist.getPracticeamount());
                        dishesTotalPrice=String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
                        notcheapricetotal=notcheapricetotal+Double.parseDouble(String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount)));
                    }
                    if(dishesName.length()>10)
                    {
                        if(papertype==58) {
                            if (dishesName.getBytes().length <= 18) {
                                blank = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                if (language.getLanguage().equals("en")) {
                                    blank=ComputeUtil.getBlank(makelinefeedend(dishesName),18);
                                }else {
                                    blank = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                                }
                                dishesName = newlineDishesname(dishesName, papertype, 0, language);
                            }
                        }else{
                            if (dishesName.getBytes().length <= 18) {
                                blank = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                if (language.getLanguage().equals("en")) {
                                    blank=ComputeUtil.getBlank(makelinefeedend(dishesName),18);
                                }else {
                                    blank = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                                }
                                dishesName = newlineDishesname(dishesName, papertype, 0, language);
                            }
                        }
                    }else{
                        dishesName=dishesName.length()>9?dishesName.substring(0,9):dishesName;
                        blank=ComputeUtil.getBlank(dishesName,18);
                    }
                    DishesDate =DishesDate+dishesName;
                    DishesDate =DishesDate+blank;
                    blank=ComputeUtil.getBlank(decimalFormat.format(dishesCount),5);
                    DishesDate =DishesDate+blank;
                    DishesDate =DishesDate+decimalFormat.format(dishesCount);
                    if(papertype==80) {
                        blank=ComputeUtil.getBlank(dishesPrice,8);
                        DishesDate =DishesDate+blank;
                        DishesDate =DishesDate+dishesPrice;
                    }
                    blank=ComputeUtil.getBlank(dishesTotalPrice,9);
                    DishesDate =DishesDate+blank;
                    if(billdetailedlist.getPracticeamount()==0){
                        DishesDate =DishesDate+String.format("%.2f",(double)0);
                    }else{
                        DishesDate =DishesDate+dishesTotalPrice;
                    }
                    rcAmount += Double.valueOf(dishesTotalPrice);
                    // The last row's practice line closes the list: final category subtotal if
                    // enabled, then the second part's subtotal if the first part had rows.
                    if (billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()){
                        if (categoryFlag==1){
                            DishesDate=DishesDate+"\r\n";
                            rcName="****"+rcName;
                            blank=ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal")+String.format("%.2f",(rcAmount)),categorylastsize);
                            rcStr=rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                            rcStr=rcStr+blank;
                            rcStr=rcStr+String.format("%.2f",(rcAmount));
                            DishesDate=DishesDate+rcStr;
                            if (Cheapbilldetaileds.size()>0 && !notcheaptotalstr.equals("")){
                                DishesDate=DishesDate+"\r\n";
                                blank=ComputeUtil.getBlank(String.format("%.2f",(notcheapricetotal)),notcheapsize);
                                DishesDate=DishesDate+notcheaptotalstr+blank;
                                DishesDate=DishesDate+String.format("%.2f",(notcheapricetotal));
                            }
                        }else{
                            if (Cheapbilldetaileds.size()>0 && !notcheaptotalstr.equals("")){
                                DishesDate=DishesDate+"\r\n";
                                blank=ComputeUtil.getBlank(String.format("%.2f",(notcheapricetotal)),notcheapsize);
                                DishesDate=DishesDate+notcheaptotalstr+blank;
                                DishesDate=DishesDate+String.format("%.2f",(notcheapricetotal));
                            }
                        }
                    }else{
                        DishesDate=DishesDate+"\r\n";
                    }
                }
            }
        }
        // The whole text block becomes the remark of a one-element DishesData list, sent as JSON;
        // CR/LF are escaped inside the string.
        List<DishesData> list=new ArrayList<>();
        DishesData dishesData=new DishesData();
        dishesData.setRemark(DishesDate);
        list.add(dishesData);
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(list);
        } catch (JsonProcessingException e) {
        }
        // A serialization failure ends with the same empty string as empty input.
        return "";
    }
}
