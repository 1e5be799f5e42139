package com.lorvefen.dm.xmlInterface;

import com.selmeria.interfacelayer.GenericInterface;

// the interface MessageProcessFlexXmlOUT loads Flex XML handlers by: GenericInterface under this name
public interface GenericXMLInterface extends GenericInterface {
}
