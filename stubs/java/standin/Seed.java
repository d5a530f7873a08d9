/*
 * Stand-in for the app's backend server, which cannot be had: the reference data it serves
 * (product, bonus rules, banks, cities, bulletins, manager, shops and their promotions).
 */
package standin;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Seed {

	static final String PRODUCT_NO = "P001";
	static final String TERM_NAME = "3个月";
	static final int DAYS = 90, YDAYS = 365, MIN = 1000, STEP = 1000, MAX = 500000, DEFAULT_AMOUNT = 5000;
	static final double RATE = 0.06, EXTRA_RATE = 0.01, BANK_RATE = 0.0035;
	static final double TQ_LIMIT = 1.00;

	/** 红包抵扣规则 {min, max, amt}: min <= 金额 < max */
	static final double[][] RULES = { { 1000, 10000, 10 }, { 10000, 500001, 50 } };

	static final String[][] BANKS = { { "ICBC", "工商银行" }, { "CCB", "建设银行" }, { "ABC", "农业银行" },
			{ "CMB", "招商银行" } };

	static final String[][] CITIES = { { "3680", "上海", "shanghai" }, { "1000", "北京", "beijing" },
			{ "5810", "广州", "guangzhou" }, { "5840", "深圳", "shenzhen" }, { "3310", "杭州", "hangzhou" } };

	static final String[][] BULLETINS = { { "平台上线公告", "示例钱包正式上线，新用户注册即送两个抵扣红包。" },
			{ "节假日到账说明", "节假日期间存入的款项，于节后第一个工作日起息。" } };

	/** user_name, manager_type, address, mobile_no, phone */
	static final String[] MANAGER = { "王经理", "理财顾问", "上海市浦东新区世纪大道100号", "13800000000", "021-50000000" };

	/** 经理所在地 {经度, 纬度}: 在此附近注册的用户归他管 */
	static final double[] MANAGER_AT = { 121.52, 31.23 };

	static final Map<String, String> SHARE = new HashMap<String, String>();
	static final Map<String, String> DOCS = new HashMap<String, String>();

	static {
		SHARE.put("tuhao", "土豪请客，特权本金免费领！");
		SHARE.put("mine", "我在用示例钱包存钱，90天年化7%。");
		SHARE.put("pay", "我刚刚在示例钱包存了一笔，你也来试试。");
		DOCS.put("service", "平台服务协议");
		DOCS.put("intro", "项目介绍");
		DOCS.put("deal", "资产转让交易协议");
		DOCS.put("risk", "风险提示书");
		DOCS.put("voucher", "保证担保承诺函");
	}

	static List<BackendServer.Shop> shops(BackendServer server) {
		Object[][] rows = { { "咖啡小站", "上海市徐汇区漕溪北路1号", "021-60000001", 121.437, 31.195, "discount", 0.8 },
				{ "面包工坊", "上海市静安区南京西路2号", "021-60000002", 121.455, 31.228, "full",
						JSON.parseArray("[[100,200,10],[200,100000,30]]") },
				{ "鲜果铺", "北京市朝阳区建国路3号", "010-60000003", 116.46, 39.91, "present", "赠送鲜榨果汁一杯" },
				{ "小面馆", "杭州市西湖区文三路4号", "0571-60000004", 120.13, 30.27, "reduction", 20.0 },
				{ "书香茶社", "深圳市南山区科技园5号", "0755-60000005", 113.95, 22.54, "discount", 0.9 } };
		List<BackendServer.Shop> list = new ArrayList<BackendServer.Shop>();
		for (int i = 0; i < rows.length; i++) {
			BackendServer.Shop s = new BackendServer.Shop();
			s.token = server.hex(16);
			s.name = (String) rows[i][0];
			s.address = (String) rows[i][1];
			s.phone = (String) rows[i][2];
			s.lng = (Double) rows[i][3];
			s.lat = (Double) rows[i][4];
			s.promType = (String) rows[i][5];
			s.promContent = rows[i][6];
			s.promId = String.valueOf(i + 1);
			list.add(s);
		}
		return list;
	}
}
