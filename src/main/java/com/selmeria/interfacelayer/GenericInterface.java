package com.selmeria.interfacelayer;

public interface GenericInterface {

	public void parseXml(String dtdName , String fileName);   //DTD file xml to be mapped //msg string to be mapped

}
