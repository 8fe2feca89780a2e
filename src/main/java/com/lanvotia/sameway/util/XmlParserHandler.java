/*
 * Builds the province list while a SAX parser walks the XML. A province start tag begins a new
 * model with an empty city list, each city start tag adds a city to that model, and the province
 * end tag appends it to the result. Other elements, such as districts, are ignored, and
 * getDataList is complete only after parsing ends.
 */
package com.lanvotia.sameway.util;

import com.lanvotia.sameway.model.CityModel;
import com.lanvotia.sameway.model.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析province_data.xml(root > province name > city name > district)，得到省和市的列表
 */
public class XmlParserHandler extends DefaultHandler {

	private final List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ProvinceModel provinceModel;

	public List<ProvinceModel> getDataList() {
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if ("province".equals(qName)) {
			provinceModel = new ProvinceModel();
			provinceModel.setName(attributes.getValue("name"));
			provinceModel.setCityList(new ArrayList<CityModel>());
		} else if ("city".equals(qName)) {
			CityModel cityModel = new CityModel();
			cityModel.setName(attributes.getValue("name"));
			// provinceModel is the province opened last, so a city tag must sit inside a province
			// element.
			provinceModel.getCityList().add(cityModel);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("province".equals(qName)) {
			provinceList.add(provinceModel);
		}
	}
}
