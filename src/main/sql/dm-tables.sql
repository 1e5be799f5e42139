-- The two plain tables the code's SQL names; Oracle and PostgreSQL both take this script.
CREATE TABLE DMTB_INTERFACE_MESSAGE_STATUS (
    SEQNO          VARCHAR(20),
    XREF           VARCHAR(100),
    BATCH_ID       VARCHAR(100),
    INTERFACE_ID   VARCHAR(100),
    MESSAGE_ID     VARCHAR(200),
    MESSAGE_TYPE   VARCHAR(10),
    MESSAGE_STATUS VARCHAR(10),
    REMARKS        VARCHAR(4000)
);

-- root tag of a Flex XML reply, then the comma-separated handler classes
CREATE TABLE DMTM_XML_CLASS (
    ROOT_TAG    VARCHAR(100) PRIMARY KEY,
    CLASS_NAMES VARCHAR(1000)
);

INSERT INTO DMTM_XML_CLASS (ROOT_TAG, CLASS_NAMES) VALUES ('FCCCCYSERVICE', 'com.selmeria.interfacelayer.RateUpload');
INSERT INTO DMTM_XML_CLASS (ROOT_TAG, CLASS_NAMES) VALUES ('FCCGENERIC', 'com.selmeria.interfacelayer.RateUpload');
