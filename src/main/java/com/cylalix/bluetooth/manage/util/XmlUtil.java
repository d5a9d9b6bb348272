/*
 * Builds Bluetooth configuration records for the running device model from every XML file in
 * assets/btConfig. Each direct <mobile> child of a root whose model attribute matches Build.MODEL,
 * ignoring case, becomes a BtConfigBean holding deviceType, factory and connType.
 * getCurrentModelList first returns any list cached by ConfigUtils under "mobileConfigs".
 * Otherwise it parses, keeps exact model matches, and caches a non-empty result when
 * ConfigUtils.isCheckedDir allows.
 */
package com.cylalix.bluetooth.manage.util;

import android.content.Context;
import android.os.Build;

import com.cylalix.bluetooth.util.ConfigUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 配置管理的工具类
 */
public class XmlUtil {
	private static String XMLCONFIGS = "btConfig/default.xml";
	private static String XMLDIR = "btConfig";
	public static final String TAG = "XmlUtil";

	/**
	 * 从assets目录btConfig下全部文件加载本机型的配置
	 * 
	 * @return 返回配置表记录列表
	 */
	public static List<BtConfigBean> getBtConfig(Context context) {
		ArrayList<BtConfigBean> btConfigBeans = new ArrayList<BtConfigBean>();
		try {
			// Every asset under the directory is parsed. A bad file is caught inside
			// loadSingleFile, so the others still load. An IOException from listing yields an
			// empty list.
			String[] flies = context.getAssets().list(XMLDIR);
			if (flies != null && flies.length > 0) {
				for (int k = 0; k < flies.length; k++) {
					String temp = "加载文件:" + flies[k];
					String filePath = XMLDIR + "/" + flies[k];
					loadSingleFile(context, btConfigBeans, filePath);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return btConfigBeans;
	}

	/**
	 * 加载某个节点下的数值
	 * 
	 * @param parentNode
	 *            父节点
	 * @return 该节点下的数值
	 */
	private static String getChildValue(Node parentNode) {
		// Returns the first text child with every space character removed, so " A B " becomes
		// "AB". Tabs and newlines are kept. An element with no text child gives null.
		NodeList children = parentNode.getChildNodes();
		if (children == null)
			return null;
		for (int j = 0; j < children.getLength(); j++) {
			Node child = children.item(j);
			String nodeName = child.getNodeName();
			if ("#text".equals(nodeName)) {
				String nodeValue = child.getNodeValue().replace(" ", "");
				return nodeValue;
			}
		}
		return null;
	}

	/**
	 * 获得本机Model的配置列表
	 */
	public static List<BtConfigBean> getCurrentModelList(Context con) {
		Object modelList = ConfigUtils.readConfig(con,
				"mobileConfigs");
		if (modelList != null) {
			// The cached object is cast without checking. Only non-empty lists are ever cached, so
			// a model with no entries re-parses the assets on every call.
			return (List<BtConfigBean>) modelList;
		}
		List<BtConfigBean> allConfig = getBtConfig(con);
		List<BtConfigBean> tempConfig = new ArrayList<BtConfigBean>();
		for (int i = 0; i < allConfig.size(); i++) {
			BtConfigBean temp = allConfig.get(i);
			// Parsing already matched ignoring case, but here the match is exact. An attribute
			// "pixel" against Build.MODEL "Pixel" passes parsing but is dropped here.
			if (Build.MODEL.equals(temp.getModel())) {
				tempConfig.add(temp);
			}
		}
		if (tempConfig.size() > 0 && ConfigUtils.isCheckedDir(con)) {
			ConfigUtils.cacheConfig(con, tempConfig, "mobileConfigs");
		}
		return tempConfig;
	}

	/**
	 * 加载单个文件
	 */
	private static void loadSingleFile(Context con,
			ArrayList<BtConfigBean> configs, String filePath) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			InputStream is = IOUtils.getAssetsFileInputStream(
					con.getAssets(), filePath);

			Document dom;
			dom = builder.parse(is);
			Element root = dom.getDocumentElement();
			NodeList topNodes = root.getChildNodes();
			for (int i = 0; i < topNodes.getLength(); i++) {
				Node nodes = topNodes.item(i);
				String type = nodes.getNodeName();
				// Whitespace text nodes between elements fail the name test and are skipped. Only
				// direct children of the root are examined.
				if (type != null && type.equals("mobile")) {
					NodeList device = nodes.getChildNodes();
					NamedNodeMap attrs = nodes.getAttributes();
					Node model = attrs.getNamedItem("model");
					if (model != null
							&& model.getNodeValue().equalsIgnoreCase(
									Build.MODEL)) {
						BtConfigBean config = new BtConfigBean();
						config.setModel(model.getNodeValue());
						for (int k = 0; k < device.getLength(); k++) {
							Node node = device.item(k);
							String name = node.getNodeName();
							// Other child names are ignored. A repeated tag overwrites the earlier
							// value, and a missing one leaves that bean field unset.
							if (!name.equals("#text")) {
								if (name.equals("deviceType")) {
									String value = getChildValue(node);
									config.setDeviceType(value);
								} else if (name.equals("factory")) {
									String value = getChildValue(node);
									config.setFactory(value);
								} else if (name.equals("connType")) {
									String value = getChildValue(node);
									config.setConnType(value);
								}
							}
						}
						// One bean is added per matching element, so the same model listed in two
						// files yields two beans.
						configs.add(config);
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
