-- Oracle only: the object types, table types, packages and functions the DAOs call.
-- Run after dm-tables.sql, e.g. in SQL*Plus: @dm-oracle.sql

CREATE OR REPLACE TYPE EXTERNAL_MESSAGE_TYPE AS OBJECT (
    INTERFACE_ID      VARCHAR2(100),
    BATCH_ID          VARCHAR2(100),
    MESSAGE_ID        VARCHAR2(200),
    MESSAGE_TYPE      VARCHAR2(10),
    MESSAGE_STATUS    VARCHAR2(10),
    MESSAGE_DATE      DATE,
    REMARKS           VARCHAR2(4000),
    ERROR_CODE        VARCHAR2(100),
    ERROR_DESCRIPTION VARCHAR2(4000),
    USER_ID1          VARCHAR2(100),
    USER_ID2          VARCHAR2(100),
    USER_ID3          VARCHAR2(100)
);
/
CREATE OR REPLACE TYPE EXTERNAL_MESSAGE_TYPE_TB AS TABLE OF EXTERNAL_MESSAGE_TYPE;
/

CREATE OR REPLACE TYPE INTERFACE_MESSAGE_TYPE AS OBJECT (
    SEQNO          VARCHAR2(20),
    XREF           VARCHAR2(100),
    BATCH_ID       VARCHAR2(100),
    INTERFACE_ID   VARCHAR2(100),
    MESSAGE_ID     VARCHAR2(200),
    MESSAGE_TYPE   VARCHAR2(10),
    MESSAGE_STATUS VARCHAR2(10),
    REMARKS        VARCHAR2(4000)
);
/
CREATE OR REPLACE TYPE INTERFACE_MESSAGE_TYPE_TB AS TABLE OF INTERFACE_MESSAGE_TYPE;
/

CREATE OR REPLACE TYPE XML_TAGS_TYPE AS OBJECT (
    XREF      VARCHAR2(100),
    XML_TAG   VARCHAR2(1000),
    TAG_COUNT NUMBER,
    TAG_VALUE VARCHAR2(4000),
    FIELD1    VARCHAR2(1000),
    FIELD2    VARCHAR2(1000),
    FIELD3    VARCHAR2(1000),
    FIELD4    VARCHAR2(1000),
    FIELD5    VARCHAR2(1000),
    FIELD6    VARCHAR2(1000),
    FIELD7    VARCHAR2(1000),
    FIELD8    VARCHAR2(1000),
    FIELD9    VARCHAR2(1000),
    FIELD10   VARCHAR2(1000)
);
/
CREATE OR REPLACE TYPE XML_TAGS_TB AS TABLE OF XML_TAGS_TYPE;
/

CREATE TABLE XML_TAGS OF XML_TAGS_TYPE;

CREATE OR REPLACE PACKAGE dmpk_interface_insert AS
    FUNCTION fn_process_ext_req(p_requests   IN  EXTERNAL_MESSAGE_TYPE_TB,
                                p_error_code OUT VARCHAR2,
                                p_error_desc OUT VARCHAR2) RETURN NUMBER;
END dmpk_interface_insert;
/
CREATE OR REPLACE PACKAGE BODY dmpk_interface_insert AS
    FUNCTION fn_process_ext_req(p_requests   IN  EXTERNAL_MESSAGE_TYPE_TB,
                                p_error_code OUT VARCHAR2,
                                p_error_desc OUT VARCHAR2) RETURN NUMBER IS
    BEGIN
        FOR i IN 1 .. p_requests.COUNT LOOP
            INSERT INTO DMTB_INTERFACE_MESSAGE_STATUS
                (SEQNO, XREF, BATCH_ID, INTERFACE_ID, MESSAGE_ID, MESSAGE_TYPE, MESSAGE_STATUS, REMARKS)
            VALUES
                (NULL, NULL, p_requests(i).BATCH_ID, p_requests(i).INTERFACE_ID, p_requests(i).MESSAGE_ID,
                 p_requests(i).MESSAGE_TYPE, p_requests(i).MESSAGE_STATUS, p_requests(i).REMARKS);
        END LOOP;
        RETURN 1;
    EXCEPTION
        WHEN OTHERS THEN
            p_error_code := TO_CHAR(SQLCODE);
            p_error_desc := SQLERRM;
            RETURN 0;
    END fn_process_ext_req;
END dmpk_interface_insert;
/

CREATE OR REPLACE PACKAGE dmpk_interface_message_status AS
    FUNCTION fn_find_interface_message(p_xref         IN  VARCHAR2,
                                       p_batch_id     IN  VARCHAR2,
                                       p_interface_id IN  VARCHAR2,
                                       p_message_id   IN  VARCHAR2,
                                       p_messages     OUT INTERFACE_MESSAGE_TYPE_TB,
                                       p_error_code   OUT VARCHAR2,
                                       p_error_desc   OUT VARCHAR2) RETURN NUMBER;
END dmpk_interface_message_status;
/
CREATE OR REPLACE PACKAGE BODY dmpk_interface_message_status AS
    FUNCTION fn_find_interface_message(p_xref         IN  VARCHAR2,
                                       p_batch_id     IN  VARCHAR2,
                                       p_interface_id IN  VARCHAR2,
                                       p_message_id   IN  VARCHAR2,
                                       p_messages     OUT INTERFACE_MESSAGE_TYPE_TB,
                                       p_error_code   OUT VARCHAR2,
                                       p_error_desc   OUT VARCHAR2) RETURN NUMBER IS
    BEGIN
        SELECT INTERFACE_MESSAGE_TYPE(SEQNO, XREF, BATCH_ID, INTERFACE_ID, MESSAGE_ID,
                                      MESSAGE_TYPE, MESSAGE_STATUS, REMARKS)
          BULK COLLECT INTO p_messages
          FROM DMTB_INTERFACE_MESSAGE_STATUS
         WHERE (p_xref IS NULL OR XREF = p_xref)
           AND (p_batch_id IS NULL OR BATCH_ID = p_batch_id)
           AND (p_interface_id IS NULL OR INTERFACE_ID = p_interface_id)
           AND (p_message_id IS NULL OR MESSAGE_ID = p_message_id);
        RETURN 1;
    EXCEPTION
        WHEN OTHERS THEN
            p_messages := INTERFACE_MESSAGE_TYPE_TB();
            p_error_code := TO_CHAR(SQLCODE);
            p_error_desc := SQLERRM;
            RETURN 0;
    END fn_find_interface_message;
END dmpk_interface_message_status;
/

-- records the outcome of a Flex XML reply on the request's status row
CREATE OR REPLACE FUNCTION fn_flexxml_updation3(p_main_tag   IN VARCHAR2,
                                                p_action_tag IN VARCHAR2,
                                                p_xref       IN VARCHAR2,
                                                p_status     IN VARCHAR2,
                                                p_error_code IN VARCHAR2,
                                                p_error_msg  IN VARCHAR2,
                                                p_reply      IN CLOB) RETURN INTEGER IS
BEGIN
    UPDATE DMTB_INTERFACE_MESSAGE_STATUS
       SET MESSAGE_STATUS = p_status,
           REMARKS = NVL(p_error_msg, DBMS_LOB.SUBSTR(p_reply, 4000, 1))
     WHERE XREF = p_xref;
    RETURN SQL%ROWCOUNT;
END fn_flexxml_updation3;
/

-- stores the tag paths and values of an XML message
CREATE OR REPLACE PROCEDURE fn_xml_tags(p_tags       IN  XML_TAGS_TB,
                                        p_error_code OUT VARCHAR2,
                                        p_error_desc OUT VARCHAR2) IS
BEGIN
    INSERT INTO XML_TAGS SELECT * FROM TABLE(p_tags);
EXCEPTION
    WHEN OTHERS THEN
        p_error_code := TO_CHAR(SQLCODE);
        p_error_desc := SQLERRM;
END fn_xml_tags;
/
