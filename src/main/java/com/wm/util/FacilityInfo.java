/*
 * Keeps a fixed table of logging facilities, indexed by facility code, in which each entry ties a
 * code to a message bundle name, a product code, a logger id such as SERVER.ISS.0001 and an on/off
 * flag shared by every lookup. The static methods combine that table, the components registered
 * with JournalLogger and the current log4j levels into Values lists of components and facilities
 * with display thresholds (getSettings). They also apply new levels from an input Values: every
 * logger named in loggers.cnf is reset, the requested ones are set, and that file is rewritten
 * (setSettings). After a change, registered level-change listeners receive only the component and
 * facility levels that differ from the ones stored with them on the previous call. Static
 * initialization must run MAJOR_FMT before FAC_TABLE, and the null field initializers before the
 * initIDs block.
 */
package com.wm.util;

import com.wm.app.log.IFacilityInfo;
import com.wm.app.log.impl.sc.SCLogConsumer;
import com.wm.app.log.impl.sc.SCLogUtil;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;

/**
 *
 * Holds facility metadata.
 *
 */

public class FacilityInfo implements IFacilityInfo
{
    // Internal product code strings
    private static final String PROD_CODE_VCS = "VCS";
    /**
     * Each code below becomes the middle part of the logger ids of the table entries that use it.
     * NET and MNP are used by table entries but are absent from the IS product id list built in
     * initIDs, and JBS appears only in that list.
     */
    private static final String PROD_CODE_MNP = "MNP";
    private static final String PROD_CODE_NET = "NET";
    private static final String PROD_CODE_BAT = "BAT";
    private static final String PROD_CODE_BAS = "BAS";
    private static final String PROD_CODE_JBS = "JBS";
    private static final String PROD_CODE_SCC = "SCC";
    private static final String PROD_CODE_MOD = "MOD";
    private static final String PROD_CODE_MON = "MON";
    private static final String PROD_CODE_ART = "ART";
    private static final String PROD_CODE_ISP = "ISP";
    private static final String PROD_CODE_ISC = "ISC";
    private static final String PROD_CODE_ISU = "ISU";
    private static final String PROD_CODE_ISS = "ISS";

    /**
     * Public name of the description bundle. initFacilityDescriptions reads it in the default
     * locale, while buildISFacs writes the same name out as a literal.
     */
    public static final String FAC_DESC_BUNDLE_NAME = "com.wm.util.resources.FacilitiesBundle";
    /**
     * Pads a facility code to four digits, so 7 becomes 0007 and 185 becomes 0185. It must stay
     * declared above FAC_TABLE: static initializers run in text order, and every table entry calls
     * assembleLoggerId, which would find this field still null if the table came first.
     */
    private static final DecimalFormat MAJOR_FMT = new DecimalFormat("0000");

    // Resource bundle names
    private static final String CORE_BUNDLE_NAME = "com.wm.resources.B2BCoreMsgBundle";
    /**
     * Several facilities share one bundle; for example, SERVER_BUNDLE_NAME backs codes 1, 3, 4 and
     * many more. A name is only stored on its table entries and handed out by getBundleName; this
     * class does not load it.
     */
    private static final String SERVER_BUNDLE_NAME = "com.wm.resources.B2BServMsgBundle";
    private static final String EVENT_ROUTING_BUNDLE_NAME = "pub.resources.EventMessageBundle";
    private static final String JSON_BUNDLE_NAME = "com.talrero.is.json.resources.JSONValidatorBundle";
    private static final String REFACTOR_BUNDLE_NAME = "com.wm.lang.ns.resources.RefactorMessageBundle";
    private static final String LDAP_BUNDLE_NAME = "com.wm.app.b2b.server.ldap.resources.LDAPBundle";
    private static final String ROOT_BUNDLE_NAME = "com.wm.resources.WmRootMsgBundle";
    private static final String CACHE_BUNDLE_NAME = "com.wm.resources.CacheMsgBundle";
    private static final String PARTNER_BUNDLE_NAME = "com.wm.resources.WmPartnersMsgBundle";
    private static final String WIN32_BUNDLE_NAME = "com.wm.resources.WmWin32MsgBundle";
    private static final String PUB_BUNDLE_NAME = "com.wm.resources.WmPublicMsgBundle";
    private static final String ART_BUNDLE_NAME = "com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle";
    private static final String PM_BUNDLE_NAME = "com.wm.monitor.util.PMMessages";
    private static final String DB_BUNDLE_NAME = "com.wm.monitor.common.util.DBMessages";
    private static final String JCA_BUNDLE_NAME = "com.wm.app.b2b.server.jca.transactions.resources.TranLogBundle";
    private static final String FSDATA_BUNDLE_NAME = "com.wm.driver.data.fs.resource.FSDataLogMsgs";
    private static final String CONN_BUNDLE_NAME = "com.wm.app.b2b.server.jca.resources.WmConnectionBundle";
    private static final String TSLOG_BUNDLE_NAME = "com.wm.app.store.resources.TSLogMsgs";
    private static final String DOTNET_BUNDLE_NAME = "com.wm.dotnet.pkg.resources.PackageBundle";
    private static final String MAINFRAME_BUNDLE_NAME = "com.wm.pkg.mainframe.resources.PackageBundle";
    private static final String VCS_BUNDLE_NAME = "com.talrero.vcs.resources.VCSMessageBundle";
    private static final String DOM_BUNDLE_NAME = "com.wm.dom.resources.DOMMessageBundle";
    private static final String JMS_BUNDLE_NAME = "com.wm.app.b2b.server.jms.resources.JMSBundle";
    private static final String MESSAGING_BUNDLE_NAME = "com.wm.app.b2b.server.resources.MessagingBundle";
    private static final String JNDI_BUNDLE_NAME = "com.wm.app.b2b.server.jndi.resources.JNDIBundle";
    private static final String WEB_CONTAINER_BUNDLE_NAME = "com.wm.app.b2b.server.web.WebContainerBundle";
    private static final String SCHED_BUNDLE_NAME = "com.wm.app.b2b.server.scheduler.resources.SchedBundle";
    private static final String AP_BUNDLE_NAME = "com.talrero.is.metadata.resources.APMessageBundle";
    private static final String KEY_STORE_BUNDLE_NAME = "com.wm.security.keystore.resources.ISKeyStoreBundle";
    private static final String DESIGNER_BUNDLE_NAME = "wm.designer.DesignerMessages";
    private static final String SERVER_XMLSEC_BUNDLE_NAME = "pub.resources.XMLSecBundle";
    private static final String QUIESE_BUNDLE_NAME = "com.wm.app.b2b.server.quiesce.resources.QuiesceModeMsgBundle";
    private static final String ENTERPRISE_GATEWAY_BUNDLE_NAME = "com.talrero.is.enterprisegateway.resources.EnterpriseGatewayMsgBundle";
    private static final String SPM_BUNDLE_NAME = "wm.server.resources.SPMBundle";
    private static final String CMP_BUNDLE_NAME = "com.wm.app.b2b.server.monitoring.resources.MonitoringBundle";
    private static final String CORS_BUNDLE_NAME = "com.talrero.is.cors.resources.CORSErrorBundle";
    private static final String ILIVE_BUNDLE_NAME = "com.talrero.is.integrationlive.ILiveMsgBundle";
    private static final String ASSETS_BUNDLE_NAME = "com.talrero.is.assets.resources.AssetResourceBundle";
    private static final String ODATA_BUNDLE_NAME = "com.talrero.is.odata.logging.ODataMsgBundle";
    private static final String OPENID_BUNDLE_NAME = "com.talrero.is.resources.OIDCResourceBundle";
    private static final String MSC_BUNDLE_NAME = "com.talrero.is.resources.MicroservicesResourceBundle";
    private static final String WEBSOCKET_BUNDLE_NAME = "com.talrero.is.websocket.resources.WebSocketMsgBundle";
    private static final String OAUTH_BUNDLE_NAME = "com.talrero.is.resources.OAuthMsgBundle";
    private static final String EHCACHE_IDATA_BUNDLE_NAME = "com.wm.app.b2b.server.util.data.ehcache.resources.EhcacheDataMessageBundle";
    private static final String WEBSOCKET_LISTENER_BUNDLE_NAME = "com.wm.resources.WebSocketListenerMsgBundle";
    private static final String REST_BUNDLE_NAME = "com.wm.resources.RESTMsgBundle";
    private static final String HTTPINTERCEPT_BUNDLE_NAME = "com.talrero.is.resources.HTTPInterceptBundle";
    private static final String CIRCUIT_BREAKER_BUNDLE_NAME = "com.talrero.is.resources.CircuitBreakerResourceBundle";
    private static final String DAPP_BUNDLE_NAME = "com.talrero.is.tom.is.pkg.dapp.DAppMsgBundle";
    private static final String EXTENDED_MESSAGING_BUNDLE_NAME = "com.wm.app.b2b.server.resources.EnhancedMessagingBundle";
    private static final String ACCOUNT_LOCKING_BUNDLE_NAME = "com.wm.app.b2b.server.accountlocking.resources.AccountLockingMsgBundle";
    private static final String AUTO_DEPLOY_BUNDLE_NAME = "com.wm.resources.AutoDeployMsgBundle";
    private static final String JSON_SCHEMA_BUNDLE_NAME = "com.talrero.is.jsonschema.resources.messages";
    private static final String HEALTH_INDICATOR_BUNDLE_NAME = "com.talrero.is.health.resources.SagHealthIndicatorMsgBundle";
    private static final String GRAPH_QL_BUNDLE_NAME = "com.talrero.is.graphql.resources.WmGraphQLMsgBundle";
    private static final String ADMIN_API_BUNDLE_NAME = "com.talrero.is.resources.AdminAPIMsgBundle";
    private static final String COMMON_MESSAGING_BUNDLE_NAME = "com.wm.app.b2b.server.resources.CommonMessagingBundle";
    private static final String LUCENE_MONITOR_BUNDLE_NAME = "com.talrero.is.monitor.resources.LuceneMonitorMsgBundle";
    private static final String ALERT_EMITTER_BUNDLE_NAME = "com.talrero.is.alert.resources.AlertMsgBundle";
    private static final String NOTIFIER_BUNDLE_NAME = "com.talrero.is.alert.notifier.resources.NotifierMsgBundle";
    private static final String GRPC_BUNDLE_NAME = "com.wm.resources.GRPCMsgBundle";
    private static final String METERING_BUNDLE_NAME = "com.wm.app.b2b.server.util.metering.resource.MeteringMsgBundle";
    private static final String MULTI_WORKSPACE_BUNDLE_NAME = "com.wm.resources.MultiWorkspaceBundle";
    private static final String STREAMING_BUNDLE_NAME = "com.wm.app.b2b.server.resources.StreamingBundle";
    private static final String STREAM_PROCESSING_BUNDLE_NAME = "com.wm.app.b2b.server.resources.StreamProcessingBundle";
    private static final String EVENT_TRACKING_BUNDLE_NAME = "com.wm.app.b2b.server.resources.EventTrackingBundle";
    private static final String VAULT_BUNDLE_NAME = "com.talrero.is.vault.logging.VaultMessageBundle";
    private static final String MANIFEST_PROCESSING_BUNDLE_NAME = "com.talrero.is.scaffolding.resources.ManifestProcessingMsgBundle";

    // Each entry: bundle name, facility code, product code.
    // The facility code of an entry equals its index in the table; unused codes are null.
    private final static FacilityInfo FAC_TABLE[] = {
            new FacilityInfo(CORE_BUNDLE_NAME, 0, PROD_CODE_ISU),
            new FacilityInfo(SERVER_BUNDLE_NAME, 1, PROD_CODE_ISS),
            new FacilityInfo(LDAP_BUNDLE_NAME, 2, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 3, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 4, PROD_CODE_ISS),
            null,
            new FacilityInfo(CORE_BUNDLE_NAME, 6, PROD_CODE_ISC),
            new FacilityInfo(SERVER_BUNDLE_NAME, 7, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 8, PROD_CODE_ISS),
            new FacilityInfo(CORE_BUNDLE_NAME, 9, PROD_CODE_ISC),
            new FacilityInfo(OAUTH_BUNDLE_NAME, 10, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 11, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 12, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 13, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 14, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 15, PROD_CODE_ISS),
            new FacilityInfo(CACHE_BUNDLE_NAME, 16, PROD_CODE_ISS),
            new FacilityInfo(CACHE_BUNDLE_NAME, 17, PROD_CODE_ISS),
            new FacilityInfo(CORE_BUNDLE_NAME, 18, PROD_CODE_ISC),
            new FacilityInfo(OPENID_BUNDLE_NAME, 19, PROD_CODE_ISC),
            new FacilityInfo(CIRCUIT_BREAKER_BUNDLE_NAME, 20, PROD_CODE_ISS),
            new FacilityInfo(ILIVE_BUNDLE_NAME, 21, PROD_CODE_ISS),
            new FacilityInfo(CORE_BUNDLE_NAME, 22, PROD_CODE_ISC),
            null,
            new FacilityInfo(SERVER_BUNDLE_NAME, 24, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 25, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 26, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 27, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 28, PROD_CODE_ISS),
            null,
            new FacilityInfo(ADMIN_API_BUNDLE_NAME, 30, PROD_CODE_ISS),
            null,
            null,
            new FacilityInfo(SERVER_BUNDLE_NAME, 33, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 34, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 35, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 36, PROD_CODE_ISS),
            new FacilityInfo(CORE_BUNDLE_NAME, 37, PROD_CODE_ISC),
            new FacilityInfo(CORE_BUNDLE_NAME, 38, PROD_CODE_ISC),
            new FacilityInfo(CORE_BUNDLE_NAME, 39, PROD_CODE_ISC),
            new FacilityInfo(CORE_BUNDLE_NAME, 40, PROD_CODE_ISC),
            new FacilityInfo(CORE_BUNDLE_NAME, 41, PROD_CODE_ISC),
            new FacilityInfo(CORE_BUNDLE_NAME, 42, PROD_CODE_ISC),
            new FacilityInfo(CORE_BUNDLE_NAME, 43, PROD_CODE_ISC),
            null,
            new FacilityInfo(LUCENE_MONITOR_BUNDLE_NAME, 45, PROD_CODE_ISS),
            new FacilityInfo(ROOT_BUNDLE_NAME, 46, PROD_CODE_ISP),
            new FacilityInfo(ROOT_BUNDLE_NAME, 47, PROD_CODE_ISP),
            new FacilityInfo(SERVER_BUNDLE_NAME, 48, PROD_CODE_ISS),
            new FacilityInfo(CORE_BUNDLE_NAME, 49, PROD_CODE_ISC),
            new FacilityInfo(CORE_BUNDLE_NAME, 50, PROD_CODE_ISC),
            new FacilityInfo(SERVER_BUNDLE_NAME, 51, PROD_CODE_ISS),
            null,
            new FacilityInfo(SERVER_BUNDLE_NAME, 53, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 54, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 55, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 56, PROD_CODE_ISS),
            new FacilityInfo(ROOT_BUNDLE_NAME, 57, PROD_CODE_ISP),
            new FacilityInfo(MSC_BUNDLE_NAME, 58, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 59, PROD_CODE_ISS),
            new FacilityInfo(DAPP_BUNDLE_NAME, 60, PROD_CODE_ISP),
            new FacilityInfo(ROOT_BUNDLE_NAME, 61, PROD_CODE_ISP),
            new FacilityInfo(CORE_BUNDLE_NAME, 62, PROD_CODE_ISC),
            new FacilityInfo(CORE_BUNDLE_NAME, 63, PROD_CODE_ISC),
            new FacilityInfo(CORE_BUNDLE_NAME, 64, PROD_CODE_ISC),
            null,
            null,
            new FacilityInfo(HEALTH_INDICATOR_BUNDLE_NAME, 67, PROD_CODE_ISS),
            new FacilityInfo(ROOT_BUNDLE_NAME, 68, PROD_CODE_ISP),
            null,
            new FacilityInfo(SERVER_BUNDLE_NAME, 70, PROD_CODE_ISS),
            new FacilityInfo(ROOT_BUNDLE_NAME, 71, PROD_CODE_ISP),
            new FacilityInfo(CORE_BUNDLE_NAME, 72, PROD_CODE_ISC),
            new FacilityInfo(PARTNER_BUNDLE_NAME, 73, PROD_CODE_ISP),
            new FacilityInfo(PARTNER_BUNDLE_NAME, 74, PROD_CODE_ISP),
            null,
            new FacilityInfo(CORE_BUNDLE_NAME, 76, PROD_CODE_ISC),
            new FacilityInfo(CORE_BUNDLE_NAME, 77, PROD_CODE_ISC),
            null,
            new FacilityInfo(SERVER_BUNDLE_NAME, 79, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 80, PROD_CODE_ISS),
            new FacilityInfo(CORE_BUNDLE_NAME, 81, PROD_CODE_ISC),
            new FacilityInfo(CORE_BUNDLE_NAME, 82, PROD_CODE_ISC),
            null,
            null,
            new FacilityInfo(ROOT_BUNDLE_NAME, 85, PROD_CODE_ISP),
            null,
            null,
            new FacilityInfo(CORE_BUNDLE_NAME, 88, PROD_CODE_ISC),
            null,
            new FacilityInfo(PUB_BUNDLE_NAME, 90, PROD_CODE_ISP),
            new FacilityInfo(ROOT_BUNDLE_NAME, 91, PROD_CODE_ISP),
            null,
            null,
            null,

            new FacilityInfo(SERVER_BUNDLE_NAME, 95, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 96, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 97, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 98, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 99, PROD_CODE_ISS),
            new FacilityInfo(WEB_CONTAINER_BUNDLE_NAME, 100, PROD_CODE_ISS),
            null,
            null,
            null,
            null,
            new FacilityInfo(SERVER_BUNDLE_NAME, 105, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 106, PROD_CODE_ISS),
            null,
            null,
            new FacilityInfo(SERVER_BUNDLE_NAME, 109, PROD_CODE_ISS),
            null,
            null,
            null,
            null,
            new FacilityInfo(ART_BUNDLE_NAME, 114, PROD_CODE_ART),
            new FacilityInfo(ART_BUNDLE_NAME, 115, PROD_CODE_ART),
            new FacilityInfo(ART_BUNDLE_NAME, 116, PROD_CODE_ART),
            new FacilityInfo(ART_BUNDLE_NAME, 117, PROD_CODE_ART),
            new FacilityInfo(ART_BUNDLE_NAME, 118, PROD_CODE_ART),
            new FacilityInfo(PM_BUNDLE_NAME, 119, PROD_CODE_MON),
            new FacilityInfo(DB_BUNDLE_NAME, 120, PROD_CODE_MOD),
            new FacilityInfo(JCA_BUNDLE_NAME, 121, PROD_CODE_SCC),
            null,
            new FacilityInfo(FSDATA_BUNDLE_NAME, 123, PROD_CODE_BAS),
            null,
            new FacilityInfo(SERVER_BUNDLE_NAME, 125, PROD_CODE_ISS),
            new FacilityInfo(CONN_BUNDLE_NAME, 126, PROD_CODE_SCC),
            new FacilityInfo(TSLOG_BUNDLE_NAME, 127, PROD_CODE_BAT),
            new FacilityInfo(SERVER_BUNDLE_NAME, 128, PROD_CODE_ISS),
            new FacilityInfo(DOTNET_BUNDLE_NAME, 129, PROD_CODE_NET),
            new FacilityInfo(MAINFRAME_BUNDLE_NAME, 130, PROD_CODE_MNP),
            new FacilityInfo(SERVER_BUNDLE_NAME, 131, PROD_CODE_ISS),
            new FacilityInfo(VCS_BUNDLE_NAME, 132, PROD_CODE_VCS),
            new FacilityInfo(DOM_BUNDLE_NAME, 133, PROD_CODE_ISC),
            new FacilityInfo(JMS_BUNDLE_NAME, 134, PROD_CODE_ISS),
            new FacilityInfo(JNDI_BUNDLE_NAME, 135, PROD_CODE_ISS),
            null,
            new FacilityInfo(SCHED_BUNDLE_NAME, 137, PROD_CODE_ISS),
            new FacilityInfo(AP_BUNDLE_NAME, 138, PROD_CODE_ISS),
            new FacilityInfo(KEY_STORE_BUNDLE_NAME, 139, PROD_CODE_ISS),
            new FacilityInfo(DESIGNER_BUNDLE_NAME, 140, PROD_CODE_ISP),
            new FacilityInfo(SERVER_BUNDLE_NAME, 141, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 142, PROD_CODE_ISS),
            null,
            new FacilityInfo(SERVER_XMLSEC_BUNDLE_NAME, 144, PROD_CODE_ISP),
            new FacilityInfo(QUIESE_BUNDLE_NAME, 145, PROD_CODE_ISS),
            null,
            new FacilityInfo(PUB_BUNDLE_NAME, 147, PROD_CODE_ISP),
            null,
            new FacilityInfo(ENTERPRISE_GATEWAY_BUNDLE_NAME, 149, PROD_CODE_ISS),
            new FacilityInfo(SPM_BUNDLE_NAME, 150, PROD_CODE_ISS),
            new FacilityInfo(CMP_BUNDLE_NAME, 151, PROD_CODE_ISS),
            new FacilityInfo(CORS_BUNDLE_NAME, 152, PROD_CODE_ISS),
            new FacilityInfo(MESSAGING_BUNDLE_NAME, 153, PROD_CODE_ISS),
            new FacilityInfo(CORE_BUNDLE_NAME, 154, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 155, PROD_CODE_ISS),
            null,
            new FacilityInfo(ASSETS_BUNDLE_NAME, 157, PROD_CODE_ISS),
            new FacilityInfo(ODATA_BUNDLE_NAME, 158, PROD_CODE_ISS),
            null,
            new FacilityInfo(REFACTOR_BUNDLE_NAME, 160, PROD_CODE_ISS),
            new FacilityInfo(WEBSOCKET_BUNDLE_NAME, 161, PROD_CODE_ISS),
            new FacilityInfo(EHCACHE_IDATA_BUNDLE_NAME, 162, PROD_CODE_BAS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 163, PROD_CODE_ISS),
            new FacilityInfo(JSON_BUNDLE_NAME, 164, PROD_CODE_ISS),
            new FacilityInfo(WEBSOCKET_LISTENER_BUNDLE_NAME, 165, PROD_CODE_ISS),
            new FacilityInfo(REST_BUNDLE_NAME, 166, PROD_CODE_ISS),
            new FacilityInfo(HTTPINTERCEPT_BUNDLE_NAME, 167, PROD_CODE_ISS),
            new FacilityInfo(EXTENDED_MESSAGING_BUNDLE_NAME, 168, PROD_CODE_ISS),
            new FacilityInfo(ACCOUNT_LOCKING_BUNDLE_NAME, 169, PROD_CODE_ISS),
            new FacilityInfo(JSON_SCHEMA_BUNDLE_NAME, 170, PROD_CODE_ISC),
            new FacilityInfo(AUTO_DEPLOY_BUNDLE_NAME, 171, PROD_CODE_ISS),
            new FacilityInfo(GRAPH_QL_BUNDLE_NAME, 172, PROD_CODE_ISS),
            new FacilityInfo(COMMON_MESSAGING_BUNDLE_NAME, 173, PROD_CODE_ISS),
            new FacilityInfo(ALERT_EMITTER_BUNDLE_NAME, 174, PROD_CODE_ISS),
            new FacilityInfo(NOTIFIER_BUNDLE_NAME, 175, PROD_CODE_ISS),
            new FacilityInfo(METERING_BUNDLE_NAME, 176, PROD_CODE_ISS),
            new FacilityInfo(GRPC_BUNDLE_NAME, 177, PROD_CODE_ISS),
            new FacilityInfo(MANIFEST_PROCESSING_BUNDLE_NAME, 178, PROD_CODE_ISS),
            new FacilityInfo(STREAMING_BUNDLE_NAME, 179, PROD_CODE_ISS),
            new FacilityInfo(STREAM_PROCESSING_BUNDLE_NAME, 180, PROD_CODE_ISS),
            new FacilityInfo(EVENT_TRACKING_BUNDLE_NAME, 181, PROD_CODE_ISS),
            new FacilityInfo(VAULT_BUNDLE_NAME, 182, PROD_CODE_ISS),
            new FacilityInfo(SERVER_BUNDLE_NAME, 183, PROD_CODE_ISS),
            new FacilityInfo(MULTI_WORKSPACE_BUNDLE_NAME, 184, PROD_CODE_ISS),
            new FacilityInfo(CORE_BUNDLE_NAME, 185, PROD_CODE_ISC)
        };

    /**
     * Shared, mutable product-code lists. These null initializers run before the static block
     * below because static initializers execute in text order; moving that block above these lines
     * would let these assignments wipe out what initIDs built.
     */
    private static ArrayList<String> IS_PRODUCT_IDS = null;
    private static ArrayList<String> COMP_PRODUCT_IDS = null;

    /**
     * Set only by the private table constructor. Objects built through the other constructors
     * leave these at null, 0 and false.
     */
    private String bundle;
    private String prodId;
    /**
     * Cached at construction, e.g. SERVER.ISS.0001 for code 1. It is the same text buildISFacs
     * builds as the loggers.cnf key for the facility.
     */
    private String loggerId;
    /**
     * Starts as the empty string and is filled in only by initFacilityDescriptions.
     */
    private String desc;
    private int facId;
    /**
     * Flag flipped by the enable and disable methods. Because table entries are shared statics, a
     * change is seen by every caller of lookup.
     */
    private boolean enabled;
    /**
     * Filled only by the two package-private constructors and left null on table entries; no
     * method in this class reads them.
     */
    public String facilityStr;
    public String facilityDesc;
    public String facilityComp;
    public String facilityGroup;

    static {
        // Fills both product-id lists when the class is initialized, so the getters below normally
        // find them already set.
        initIDs ();
    }

    /*-------------------------------------------------------------
    * Constructors and initialization
    *------------------------------------------------------------*/
    static void initIDs () {
        // Twelve product codes that count as IS products. The list is rebuilt from scratch each
        // time initIDs runs.
        String[] IDs = {
                PROD_CODE_ISS,
                PROD_CODE_ISP,
                PROD_CODE_ISU,
                PROD_CODE_ISC,
                PROD_CODE_ART,
                PROD_CODE_MON,
                PROD_CODE_MOD,
                PROD_CODE_SCC,
                PROD_CODE_JBS,
                PROD_CODE_BAS,
                PROD_CODE_BAT,
                PROD_CODE_VCS
        };
        // Copied into a new ArrayList so the list can grow or shrink, which the fixed-size view
        // from Arrays.asList would not allow.
        IS_PRODUCT_IDS = new ArrayList<String>(Arrays.asList(IDs));

        // Basis component product codes
        final String[] CompIDs = {
                "BAA",
                "BAJ",
                "BAL",
                "BAP",
                "BAR",
                "BAU",
                "BAC",
                "BAB",
                "BAF",
                "BAQ",
                "BAS",
                "BAT"
        };

        // Copied the same way as the IS list. BAS and BAT appear in both lists.
        COMP_PRODUCT_IDS = new ArrayList<String>(Arrays.asList(CompIDs));
    }

    /**
     * Construct a FacilityInfo with a description
     */
    FacilityInfo(String facStr, String facDesc) {
        // Delegates with a null group and component. The table fields are left untouched, so such
        // an object has no bundle, product code or logger id.
        this(facStr, facDesc, null, null);
    }

    /**
     * Construct a FacilityInfo with a group, comp and description
     */
    FacilityInfo(String facStr, String facDesc, String facGroup, String facComp) {
        // Sets only the public display fields. facId stays 0 and enabled stays false.
        facilityStr = facStr;
        facilityDesc = facDesc;
        facilityComp = facComp;
        facilityGroup = facGroup;
    }

    /**
     * Construct a facility table entry from its bundle name, facility code and product code
     */
    private FacilityInfo(String inBundleName, int inFacCode, String inProdId) {
        // Used only for FAC_TABLE entries. The code passed in must equal the entry's array index,
        // since lookup, isValidCode and initFacilityDescriptions index the array directly while
        // buildISFacs and setSettings use getFacilityCode.
        bundle          =   inBundleName;
        facId           =   inFacCode;
        prodId          =   inProdId;
        // Built once here rather than on each getLoggerId call, which requires MAJOR_FMT to be
        // initialized already.
        loggerId        =   assembleLoggerId(inProdId, inFacCode);
        // Empty until initFacilityDescriptions replaces it with the bundle text for this code.
        desc            =   "";
        // Every table entry starts enabled.
        enabled         =   true;
    }

    /**
     * Leaves every field at its default: null strings, code 0 and enabled false.
     */
    public FacilityInfo () {
    }

    /*-------------------------------------------------------------
    * Accessor methods
    *------------------------------------------------------------*/
    public String getBundleName() { return bundle; }
    public int getFacilityCode() { return facId; }
    public String getFacilityDescription() { return desc; }
    public String getProductId() { return prodId; }
    public String getLoggerId() { return loggerId; }
    /**
     * Ignores this object's own entry and reads the shared table (186 slots, codes 0 to 185). A
     * code at or past the end falls back to entry 0, so 500 yields SERVER.ISU.0000. A code inside
     * the range must name a used slot, because unused slots such as 5 hold null.
     */
    @Override
    public String getLoggerId(int facility) {
        FacilityInfo fi;
        if (facility >= FAC_TABLE.length)
            fi = FAC_TABLE[0];
        else
            fi = FAC_TABLE[facility];

        return fi.getLoggerId();
    }
    public boolean isEnabled() { return enabled; }

    // Logger id of the form SERVER.<product code>.<4 digit facility code>
    private String assembleLoggerId(String inProdId, final int inFacId) {
        // Example: product ISC and code 185 give SERVER.ISC.0185. Codes with five or more digits
        // are printed in full by the 0000 pattern.
        StringBuilder buff = new StringBuilder("SERVER");
        buff.append(".");
        buff.append(inProdId);
        buff.append(".");
        buff.append(MAJOR_FMT.format(inFacId));
        return buff.toString();
    }

    /*-------------------------------------------------------------
        Static methods
    *------------------------------------------------------------*/
    public static String getComponentId(int facility) {
        // Returns the product code, e.g. ISS for code 1. It returns the empty string for a code
        // past the end of the table or for an unused slot such as 5. Unlike isValidCode, it has no
        // lower-bound test.
        return ((facility < FAC_TABLE.length) && (FAC_TABLE[facility] != null))? FAC_TABLE[facility].prodId : "";
    }

    // Builds the list of components with their facilities and thresholds:
    // first the server component, then every registered component that has facilities.
    static Values [] buildFacs(Locale locale, java.util.List<Integer> excludedFacilityCodes) {
        // Collects the SERVER component first, then one entry per registered component, and
        // converts the list to an array at the end.
        java.util.List<Values> v = new ArrayList<Values>();

        // server facilities
        Values val = buildISFacs(locale, excludedFacilityCodes);
        v.add(val);

        // Also include any additional components and facilities

        // get the registered components
        Hashtable components    = JournalLogger.getComponents();
        // components maps component codes to descriptions; comp_facs maps them to tables of
        // facility code to description. buildCompFacs adds the descriptions from each component's
        // bundle, keyed by four-digit codes.
        Hashtable comp_facs     = JournalLogger.getComponentFacilities();
        comp_facs = buildCompFacs(comp_facs, locale);
        Enumeration comp_keys       = null;
        String compCode             = null;
        Enumeration keys            = null;
        Values component            = null;
        Values [] faclist = null;
        StringBuilder loggerPrefix = null;

        // Without either table, only the SERVER component is returned. Hashtable enumeration order
        // is unspecified, so the components after SERVER may come in any order.
        if ((components != null)  &&  (comp_facs != null ))
        {
            // enumerate the components
            comp_keys = components.keys();
            while (comp_keys.hasMoreElements())
            {
                compCode = (String)comp_keys.nextElement();

                // A component registered without facilities is left out entirely.
                Hashtable facs = (Hashtable)comp_facs.get(compCode);
                if (facs == null)
                    continue;

                // Component loggers are named IS.<compCode>, and their facility loggers
                // IS.<compCode>.<facCode>; for code ABC and facility 0001 that gives IS.ABC.0001.
                loggerPrefix = (new StringBuilder()).append("IS").append(".").append(compCode);
                String loggerName = loggerPrefix.toString();
                org.apache.logging.log4j.Logger serverLogger = LogManager.getLogger(loggerName);
                // When the component logger has no level of its own, the plain IS logger is tried
                // next and then the root logger. This is the same chain used for the server
                // threshold.
                Level serverLvl = serverLogger.getLevel();
                // Just inheriting from root
                if ( serverLvl == null ) {
                    loggerName = "IS";
                    serverLogger = LogManager.getLogger(loggerName);
                    serverLvl = serverLogger.getLevel();
                    if (serverLvl == null) {
                        serverLvl = LogManager.getRootLogger().getLevel();
                    }
                }

                // Each component becomes a Values with CompCode, CompDesc and Threshold, plus Facs
                // once its facilities are listed.
                component = new Values();
                component.put("CompCode", compCode);
                component.put("CompDesc", (String)components.get(compCode));
                component.put("Threshold", formatLevelString(serverLvl.toString()));

                // enumerate the component facilities
                keys = facs.keys();
                // Created anew for each component, so facility rows are not carried over from one
                // component to the next.
                ArrayList<Values> v2 = new ArrayList<Values>();
                String facCode      = null;
                Level level           = null;
                val = null;
                while (keys.hasMoreElements())
                {
                    // One row per facility, holding its code as found in the table (four digits
                    // when it came from a bundle), its description and its threshold.
                    val = new Values();
                    facCode = (String)keys.nextElement();
                    val.put ("FacCode", facCode);
                    val.put ("FacDesc", (String)facs.get(facCode));
                    // a facility without its own level uses the component level
                    level = LogManager.getLogger(loggerPrefix.toString() + "." + facCode).getLevel();
                    // Both branches go through formatLevelString, so the threshold is a display
                    // word such as Debug, or Unknown for a level name it does not map.
                    val.put("Threshold" ,level == null? formatLevelString(serverLvl.toString()) : formatLevelString(level.toString()));
                    v2.add(val);
                }

                // An empty facility table gives an empty array, and the sort below is skipped for
                // it.
                faclist = v2.toArray(new Values[v2.size()]);

                // Sort by facility code
                if (faclist != null && faclist.length > 0 ) {
                    // Codes that came from buildCompFacs are zero-padded to four digits, so
                    // comparing them as text agrees with their numeric order, e.g. 0009 before
                    // 0010.
                    faclist = ( Values[] )IDataUtil.sortIDataArrayByKey(faclist, "FacCode", 0, null, false);
                }

                // add the facilities to the component structure
                component.put("Facs", faclist);

                // add the IData structure to the list
                v.add(component);
            }
        }

        Values[] comps = v.toArray(new Values[v.size()]);
        return comps;
    }//buildFacs

    private static String formatLevelString (String level) {
        // Defaults to Unknown, which covers null as well as names such as ALL that have no branch
        // below. Matching ignores case, so debug and DEBUG both give Debug.
        String formattedString = "Unknown";
        if ("FATAL".equalsIgnoreCase(level)) {
            formattedString = "Fatal";
        }
        else if ("ERROR".equalsIgnoreCase(level)) {
            formattedString = "Error";
        }
        else if ("WARN".equalsIgnoreCase(level)) {
            formattedString = "Warn";
        }
        else if ("INFO".equalsIgnoreCase(level)) {
            formattedString = "Info";
        }
        else if ("DEBUG".equalsIgnoreCase(level)) {
            formattedString = "Debug";
        }
        else if ("TRACE".equalsIgnoreCase(level)) {
            formattedString = "Trace";
        }
        else if ("OFF".equalsIgnoreCase(level)) {
            formattedString = "Off";
        }

        return formattedString;
    }

    /**
     * Build the IData hierarchy from the facility code table.
     * @param locale The locale object used to localize the resource bundle
     * @param excludedFacilityCodes Facility codes to leave out
     * @return The server component with its list of facilities.
     */
    static Values buildISFacs (Locale locale, java.util.List<Integer> excludedFacilityCodes) {
        // Rows for the server's own facilities, in ascending facility code because the table is
        // walked by index.
        java.util.List<Values> v = new ArrayList<Values>();

        // levels configured in loggers.cnf
        Properties props = readLoggersFile();
        // Server thresholds come from the keys saved in loggers.cnf, read just above, rather than
        // from live logger levels as for registered components. compPrefix holds the key being
        // looked up.
        String compPrefix = null;

        Values val = null;

        // Same output as the 0000 pattern: at least four integer digits, so 46 becomes 0046.
        DecimalFormat df = new DecimalFormat("####");
        df.setMinimumIntegerDigits(4);
        // All facility descriptions are kept in one bundle
        ResourceBundle rb = ResourceBundle.getBundle("com.wm.util.resources.FacilitiesBundle", locale);
        // ResourceBundle.getBundle falls back to the JVM default locale before the base bundle, so
        // a request for French on a German default may return German text. When the language found
        // differs from the one requested, the base bundle with the empty locale is loaded instead.
        Locale loc = rb.getLocale();
        if (!loc.getLanguage().equals(locale.getLanguage())) {
            //Use the default locale strings
            rb = ResourceBundle.getBundle("com.wm.util.resources.FacilitiesBundle", new Locale("",""));
        }
        String level = null;
        // A SERVER key in loggers.cnf overrides the live level. Otherwise the IS logger's level,
        // or the root logger's when IS has none, becomes the default threshold for every server
        // facility.
        String serverLevel = props.getProperty("SERVER");
        if (serverLevel == null) {
            org.apache.logging.log4j.Logger serverLogger = LogManager.getLogger("IS");
            Level serverLvl = serverLogger.getLevel();
            // Just inheriting from root
            if ( serverLvl == null ) {
                serverLvl = LogManager.getRootLogger().getLevel();
            }
            // toString gives the level name, such as INFO, which formatLevelString later turns
            // into Info.
            serverLevel = serverLvl.toString();
        }

        // The server component always carries the code SERVER and the fixed description
        // Integration Server.
        Values component = new Values();
        component.put("CompCode", "SERVER");
        component.put("CompDesc", "Integration Server");
        component.put("Threshold",formatLevelString(serverLevel));

        // Unused slots and codes listed in excludedFacilityCodes produce no row. The exclusion
        // list must not be null, because contains is called on it for every used slot.
        for (int i=0; i< FAC_TABLE.length; i++) {
            FacilityInfo fi = FAC_TABLE[i];
            if (fi == null)
                continue;
            // Skip the excluded facilities
            if (excludedFacilityCodes.contains(fi.getFacilityCode())) {
                continue;
            }

            val = new Values();
            // FacCode is padded, e.g. 0001, while the bundle key below is the bare number, e.g. 1.
            val.put("FacCode", df.format(fi.getFacilityCode()));
            val.put("FacId", fi.getProductId());

            // A facility with no entry in the bundle gets an empty description rather than failing
            // the whole list.
            String desc = "";
            try {
                desc = rb.getString(Integer.toString(fi.getFacilityCode()));
            } catch (MissingResourceException mre) {
                //Use an empty string
            }

            val.put("FacDesc", desc);

            // Same text as the entry's logger id, e.g. SERVER.ISS.0001. setSettings stores keys in
            // this form, which is what lets a saved level be found here.
            compPrefix = "SERVER" + "." + fi.getProductId() + "." + df.format(fi.getFacilityCode());
            level = props.getProperty(compPrefix);
            // Without a configured level the server level is displayed
            val.put("Threshold" , level == null? formatLevelString(serverLevel) : formatLevelString(level));

            v.add(val);
        }

        // Map this vector to a values array
        Values [] facs = v.toArray(new Values[v.size()]);

        // Assign as the single component's fac list
        component.put("Facs", facs);

        return component;
    } // end buildISFacs

    static Hashtable buildCompFacs (Hashtable comp_facs, Locale locale) {
        // Facility keys from bundles are normalized to four digits so they match the codes used
        // elsewhere; key 7 becomes 0007.
        final DecimalFormat FAC_FORMAT = new DecimalFormat("0000");

        // When no component has registered a bundle, the input table is returned as is, and that
        // may be null.
        Hashtable comp_bundles = JournalLogger.getComponentBundles();
        if ((comp_bundles == null) ||
            (comp_bundles.size() == 0)) {
            return comp_facs;
        }

        if (comp_facs == null) {
            // Created only when there are bundles to read. From here on the method writes into the
            // table it was given, when there is one, rather than into a copy.
            comp_facs = new Hashtable();
        }

        // Get a list of the registered components
        Enumeration comp_keys = comp_bundles.keys();
        String compCode = null;
        String bundle   = null;

        while (comp_keys.hasMoreElements()) {
            compCode = (String)comp_keys.nextElement();

            bundle = (String) comp_bundles.get(compCode);
            // A component whose bundle name Strings.isEmpty accepts is skipped and keeps whatever
            // facilities it already had.
            if (Strings.isEmpty(bundle)) {
                // this component cannot provide facility descriptions
                continue;
            }

            // Existing descriptions are kept and bundle keys are added over them, so a bundle key
            // replaces a registered description with the same four-digit code.
            Hashtable facs = (Hashtable)comp_facs.get(compCode);
            if (facs == null) {
                // add a place to stash the facility descriptions
                facs = new Hashtable();
            }

            // Get a resource bundle for this component
            ResourceBundle rb = null;
            try {
                // Same language check as in buildISFacs: a bundle resolved to a different language
                // is swapped for the base bundle.
                rb = ResourceBundle.getBundle(bundle, locale);
                Locale loc = rb.getLocale();
                if (!loc.getLanguage().equals(locale.getLanguage())) {
                    //Use the default locale strings
                    rb = ResourceBundle.getBundle(bundle, new Locale("",""));
                }
            } catch (MissingResourceException mre) {
                // record the missing bundle message as the description of facility 0001
                facs.put(new DecimalFormat("0000").format(1), mre.getLocalizedMessage());
                // The component is still stored, so buildFacs lists it with the bundle error text.
                // The loop then moves on to the next component without reading any keys.
                comp_facs.put(compCode, facs);
                continue;
            }

            // List all the facilities in the bundle for this component
            Enumeration fac_keys = rb.getKeys();

            String facCode = null;
            String desc = null;
            while (fac_keys.hasMoreElements()) {
                // getKeys also yields keys inherited from parent bundles, so those become
                // facilities too.
                facCode = (String)fac_keys.nextElement();

                desc = "";
                try {
                    desc = rb.getString(facCode);
                } catch (MissingResourceException mre) {
                    //Use an empty string
                }

                // Keys must be decimal integers: a key such as abc makes Integer.parseInt throw
                // NumberFormatException, which this method does not catch. Keys 7 and 07 both
                // become 0007, and whichever is enumerated last wins.
                facs.put(FAC_FORMAT.format(Integer.parseInt(facCode)), desc);
            }

            // Put back in every case, which also stores a facility table that was newly created
            // above.
            comp_facs.put(compCode, facs);
        } // end while

        return comp_facs;
    } // end buildCompFacs

    static void getSettings(Values out, Locale locale) {
        // Codes added here are dropped only from the server facility rows; component facilities
        // are never filtered.
        java.util.List<Integer> excludedFacilityCodes = new ArrayList<Integer>();
        // Skip the facilities related to microservices if it's not licensed.
        String isMicroservicesLicensedString = out.getString("watt.server.isMicroservicesLicensed");
        // Only the text true, in any case, counts as licensed. A missing value or any other text
        // excludes facility 171, the entry using the auto-deploy bundle.
        boolean isMicroservicesLicensed = Boolean.TRUE.toString().equalsIgnoreCase(isMicroservicesLicensedString);
        if (!isMicroservicesLicensed) {
            // auto deploy facility
            excludedFacilityCodes.add(Integer.valueOf(171));
        }
        // Get the IS server facilities and the available components
        Values[] values = buildFacs(locale, excludedFacilityCodes);
        // Components holds the SERVER component first, followed by the registered components.
        out.put("Components", values);
        // Always send the debug level as well
        org.apache.logging.log4j.Logger logger = LogManager.getLogger("IS");
        // DebugLevel reports the IS logger's level, falling back to the root logger's, in the same
        // display words as the thresholds.
        Level level = logger.getLevel();
        // Just inheriting from root
        if ( level == null ) {
            level = LogManager.getRootLogger().getLevel();
        }
        out.put("DebugLevel", formatLevelString(level.toString()));
    }

    /**
     * Set the new server facility settings. Changes take effect immediately
     * and are written to loggers.cnf.
     */
    static void setSettings(Values in, SCLogConsumer scLogConsumer) {
        // Always do the debug level
        String level = (String)in.get("watt.debug.level");
        // The debug level is applied before the logSettings check, so it changes even when
        // facility settings are left alone. A missing key leaves it as it was.
        if (level != null) {
            JournalLogger.setLevel(JournalLogger.getLogLevel(level));
        }

        // Unless logSettings reads as true, nothing else changes and loggers.cnf is neither read
        // nor written.
        boolean logSettings = ValuesEmulator.getBoolean(in, "logSettings");
        if (!logSettings) {
            return;
        }

        // Entries have the form <facility>=<level>, e.g. SERVER.0001=Debug. With no list, the
        // single facility value is wrapped in a one-element array; that element may be null, and
        // the loop below then skips it.
        String[] facilityList = (String[])in.get("facilityList");
        if (facilityList == null) {
            // fall back to a single facility entry
            facilityList = new String[]{in.getString("facility")};
        }

        // fetch the current loggers.cnf props
        Properties currentProps = readLoggersFile();
        // Reset every currently configured logger
        String  prefix      = "IS" + ".";
        String  loggerName  = null;
        // Every key saved by the previous call is reset first: the logger IS.<key> gets a null
        // level and its filter is removed, so a facility left out of the new list goes back to its
        // inherited level. This must happen before the file is rewritten, because the old keys are
        // known only from it.
        Enumeration keys    = currentProps.keys();
        while (keys.hasMoreElements()) {
            loggerName = (String)keys.nextElement();

            SCLogUtil.updateLevel(prefix + loggerName, null, true);

            // Remove the scLogConsumer entry as well
            scLogConsumer.removeFilter(loggerName);
        }

        // Blank entry to be added to file
        Properties prop = new Properties();

        if (facilityList == null) {
            // Writes an empty loggers.cnf
            writeLoggersFile(prop);

            // Notify possible listeners if there are any
            notifyLevelChangeListeners();
            return;
        }

        // traverse the string array containing all levels to be changed and take action
        for (int i=0;i<facilityList.length;i++) {
            if (facilityList[i] != null) {
                // entries have the form <facility>=<level>
                int index = facilityList[i].indexOf('=');
                // index > 0 skips entries that have no '=' or start with one, which would give an
                // empty facility name. The value is everything after the first '=', so a=b=c sets
                // facility a to b=c.
                if (index > 0) {
                    String fac = facilityList[i].substring(0,index);
                    String val = facilityList[i].substring(index+1);  // remaining characters

                    // a key of the form SERVER.<code> gets the product code of the
                    // facility inserted, e.g. SERVER.0001 becomes SERVER.ISS.0001
                    index = fac.indexOf("SERVER.");
                    // A key containing SERVER. is cut after its first dot, and the rest must be a
                    // plain integer for parseInt. For example, SERVER.0001 becomes 0001 and then
                    // SERVER.ISS.0001, using the product code from lookup(1).
                    if( index >= 0) {
                        index = fac.indexOf('.');
                        if( index > 0) {
                            fac = fac.substring( index + 1);
                            FacilityInfo fi = FacilityInfo.lookup(Integer.parseInt(fac));
                            fac = "SERVER" + "." + fi.getProductId() + "." + fac;
                        }
                    }
                    // The logger name gets the IS. prefix, while the filter and the saved key use
                    // the name without it. readLoggersFile hands back the same unprefixed keys on
                    // the next call.
                    SCLogUtil.updateLevel(prefix + fac, val, true);

                    // log4j's Level.toLevel maps a level name it does not recognize to DEBUG, so
                    // the filter can differ from the text saved to the file.
                    scLogConsumer.setFilter(fac, Level.toLevel(val));
                    // For a repeated facility, the file keeps the last value given, matching the
                    // last level applied.
                    prop.put(fac, val);
                }
            }
        }

        // Write the prop to loggers.cnf
        writeLoggersFile(prop);

        // Notify possible listeners if there are any
        notifyLevelChangeListeners();
    } // end setSettings

    /**
     * Notify all registered listeners of components whose component level or
     * facility levels changed since their last notification.
     */
    static void notifyLevelChangeListeners() {
        // Each listener's IData holds the listener itself and the levels it last heard about:
        // oldFacLevels, one per facility row in row order, and oldCompLevel.
        Hashtable<String, IData> levelChangeListeners = JournalLogger.getLevelChangeListeners();
        if ((levelChangeListeners == null) ||
            (levelChangeListeners.size() == 0)) {
            // there are no listeners!
            return;
        }

        // Current thresholds are rebuilt through getSettings in the JVM default locale. The locale
        // affects only descriptions, not the levels compared below.
        Values currentData =  new Values();
        getSettings(currentData,Locale.getDefault());

        // Get all components
        Values[] allComps = (Values[])currentData.get("Components");

        Enumeration<String> copyListeners = levelChangeListeners.keys();
        String compCode = null;
        Values componentData = null;
        String compLevel = null;
        while (copyListeners.hasMoreElements()) {

            compCode = copyListeners.nextElement();
            componentData = null;

            // find the listener's component
            for (int i=0;i<allComps.length;i++) {
                // Components are matched by code, ignoring case. A listener whose component is not
                // listed is skipped, and its stored levels stay as they were.
                if (compCode.equalsIgnoreCase((String)allComps[i].get("CompCode"))) {
                    componentData = allComps[i];
                    break;
                }
            }

            if (componentData != null) {
                compLevel = (String)componentData.get("Threshold");

                Values[] faclist = (Values[]) componentData.get("Facs");
                // facs and levels are parallel arrays in row order; for registered components that
                // order comes from the sort in buildFacs.
                String [] facs   = new String[faclist.length];
                String [] levels = new String[faclist.length];

                // load all facCode, facLevel pairs in their arrays respectively
                Values faclistEntry = null;
                for (int i=0;i<faclist.length;i++) {
                    faclistEntry = faclist[i];
                    facs[i]   = (String)faclistEntry.get("FacCode");
                    levels[i] = (String)faclistEntry.get("Threshold");
                }

                // now load the old fac / level pairs
                IData oldData = levelChangeListeners.get(compCode);

                // Old levels are compared with the new ones position by position, so oldFacLevels
                // must line up with the current rows and be at least as long. This method stores
                // them that way further down.
                final String[] oldLevels    = ValuesEmulator.getStringArray(oldData, "oldFacLevels");
                final String oldCompLevel   = ValuesEmulator.getString(oldData, "oldCompLevel");

                // collect any component level change that needs notification
                String notifyNewCompLevel = null;
                String notifyOldCompLevel = null;
                boolean notifyCompLevel = false;
                // A null new level never counts as a change. Any other level that differs from the
                // stored one by more than case does, including when nothing was stored yet.
                if ((compLevel != null) &&
                    (!compLevel.equalsIgnoreCase(oldCompLevel))) {
                    notifyNewCompLevel = compLevel;
                    notifyOldCompLevel = oldCompLevel;
                    notifyCompLevel = true;
                }

                Vector<Integer> notifyFacCodes      = new Vector<Integer>();
                Vector<String> notifyNewFacLevels   = new Vector<String>();
                Vector<String> notifyOldFacLevels   = new Vector<String>();
                boolean notifyFacs                  = false;

                for (int k=0; k < facs.length; k++) {
                    // Example: codes 0001 and 0002 with old levels Info, Info and new levels Info,
                    // Debug give facCodeArr [2], new level Debug and old level Info.
                    if (!(oldLevels[k].equalsIgnoreCase(levels[k]))) {

                        try {
                            // Codes that do not parse as integers are left out of the notice, even
                            // when their level changed.
                            notifyFacCodes.add( Integer.valueOf(Integer.parseInt(facs[k])));
                            notifyNewFacLevels.add(levels[k]);
                            notifyOldFacLevels.add(oldLevels[k]);
                            notifyFacs = true;
                        } catch (NumberFormatException nfe) {
                            // skip any facility that is not numerical
                        }
                    }
                }

                // Listeners with nothing changed are not called and keep their stored levels.
                if (!(notifyCompLevel || notifyFacs)) {
                    continue;
                }

                // notify the listener of the differences only
                ILogLevelChangeListener listener = (ILogLevelChangeListener)ValuesEmulator.get(oldData, "listener");

                // Unchanged parts are passed as null: the three facility arrays when no facility
                // changed, and both component levels when the component level did not.
                int [] facCodeArr = null;
                String [] newFacLevelArr = null;
                String [] oldFacLevelArr = null;
                if (notifyFacs) {
                    facCodeArr = new int[notifyFacCodes.size()];
                    for (int y = 0; y < facCodeArr.length; y++) {
                        facCodeArr[y] = notifyFacCodes.elementAt(y).intValue();
                    }

                    newFacLevelArr = new String[notifyNewFacLevels.size()];
                    oldFacLevelArr = new String[notifyOldFacLevels.size()];
                    newFacLevelArr = notifyNewFacLevels.toArray(newFacLevelArr);
                    oldFacLevelArr = notifyOldFacLevels.toArray(oldFacLevelArr);
                }

                String newCompLevelVal = null;
                String oldCompLevelVal = null;
                if (notifyCompLevel) {
                    newCompLevelVal = notifyNewCompLevel;
                    oldCompLevelVal = notifyOldCompLevel;
                }

                // remember the current levels for the next notification
                ValuesEmulator.put(oldData, "facCodes", facs);
                // Together with facCodes just above, the current rows are saved before the
                // listener is called, so the next notification compares against these levels even
                // if the listener throws.
                ValuesEmulator.put(oldData, "oldFacLevels", levels);
                ValuesEmulator.put(oldData, "oldCompLevel", compLevel);

                // Arguments are, in order: changed codes, their new levels, their old levels, the
                // new component level and the old component level.
                listener.logLevelChanged(facCodeArr, newFacLevelArr,
                                         oldFacLevelArr, newCompLevelVal, oldCompLevelVal);
            }
        }
    } // end notifyLevelChangeListeners

    private static Properties readLoggersFile() {
        Properties currentProps = new Properties();
        FileInputStream fis = null;
        try {
            // The file is loggers.cnf in JournalLogger._configDir. A missing or unreadable file
            // gives empty properties, and a read that fails part way returns the keys loaded so
            // far.
            fis = new FileInputStream(new File(JournalLogger._configDir, "loggers.cnf"));
            currentProps.load(fis);
        } catch (IOException ioe) {
            // just return what was read
        } finally {
            if (fis != null) {
                try {
                    // Closing in finally releases the file after a failed load as well.
                    fis.close();
                } catch (IOException ignore) {
                }
            }
        }
        return currentProps;
    }

    private static void writeLoggersFile(Properties prop) {
        FileOutputStream out = null;
        try {
            // Opening the stream replaces the whole file, so afterwards it holds exactly the keys
            // in prop, under the header comment given here.
            out = new FileOutputStream(new File(JournalLogger._configDir, "loggers.cnf"));
            prop.store(out, "Integration Server logger settings");
            out.flush();
        } catch (IOException e) {
            // write failures are ignored
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    static Values[] buildComps() {
        // A single component entry naming SERVER.
        Values val = new Values();
        val.put("dbgComp", "SERVER");
        return new Values[] {val};
    }

    /**
     * Enables all facilities regardless of the current debug level config.
     *
     * This should not be called by anyone outside of the logging subsystem of the server.
     */
    static void enableAllFacilities() {
        setAllFacilitiesEnabled(true);
    }

    /**
     * Disables all facilities regardless of the current debug level config.
     *
     * This should not be called by anyone outside of the logging subsystem of the server.
     */
    static void disableAllFacilities() {
        setAllFacilitiesEnabled(false);
    }

    /**
     * Enable/disable all facilities regardless of the current debug level config.
     *
     * This should not be called by anyone outside of the logging subsystem of the server.
     */
    protected static void setAllFacilitiesEnabled(boolean enabled) {
        FacilityInfo fi = null;
        // Flips the shared flag on every used slot; null slots are skipped.
        for (int i = 0; i < FAC_TABLE.length; i++) {
            fi = FAC_TABLE[i];
            if (fi != null) fi.enabled = enabled;
        }
    }

    /**
     * Returns the list of IS product codes, initializing it if needed.
     */
    @Override
    public ArrayList<String> getISProductIDs () {
        // Normally already filled by the static block. The list object itself is returned, so a
        // change made by one caller is seen by every later caller.
        if ( IS_PRODUCT_IDS == null)
            initIDs();

        return IS_PRODUCT_IDS;
    } // end getISproductIDs

    /**
     * Returns the list of basis component product codes, initializing it if needed.
     */
    @Override
    public ArrayList<String> getBasisComponentProductIDs ()
    {
        // Returns the shared list itself, as getISProductIDs does.
        if ( COMP_PRODUCT_IDS == null)
            initIDs();

        return COMP_PRODUCT_IDS;
    } // end getBasisComponentProductIDs

    // Loads the default-locale description of every table entry
    static void initFacilityDescriptions() {
        try {
            // Loaded for the default locale only, without the language check of buildISFacs. A
            // missing bundle leaves every description empty, and a missing key leaves only that
            // entry's description empty.
            ResourceBundle rb = ResourceBundle.getBundle(FAC_DESC_BUNDLE_NAME);
            for (int i=0; i< FAC_TABLE.length; i++) {
                try {
                    // The key is the array index as a bare decimal, e.g. 46, which relies on index
                    // and facility code being equal.
                    if (FAC_TABLE[i] != null)
                        FAC_TABLE[i].desc = rb.getString(Integer.toString(i));
                } catch (MissingResourceException mre) {
                    // skip
                }
            }
        } catch (MissingResourceException mre) {
            // skip
        }
    }

    public static boolean isValidCode (int facility) {
        // True only for codes 0 to 185 whose slot is used; for example, 5 and 23 are unused and
        // give false.
        return ((facility >= 0) && (facility < FAC_TABLE.length) && (FAC_TABLE[facility] != null));
    }

    public static FacilityInfo lookup (int facility) {
        FacilityInfo fi = null;
        // Codes past the end return entry 0, so lookup(500) gives the core entry with logger id
        // SERVER.ISU.0000. A used code inside the range returns its own entry, and an unused one
        // such as 5 returns null. Negative codes get no bound check here.
        if (facility >= FAC_TABLE.length)
            fi = FAC_TABLE[0];
        else
            fi = FAC_TABLE[facility];

        return fi;
    }

    /**
     * Enables a specific facility regardless of the current debug level config.
     *
     * This should not be called by anyone outside of the logging subsystem of the server.
     *
     * @param facility The facility code of interest.
     */
    public static void enableFacility (int facility) {
        setFacilityEnabled(facility,true);
    }

    /**
     * Disables a specific facility regardless of the current debug level config.
     *
     * This should not be called by anyone outside of the logging subsystem of the server.
     *
     * @param facility The facility code of interest.
     */
    public static void disableFacility (int facility) {
        setFacilityEnabled(facility,false);
    }

    /**
     * Enable/disable a specific facility regardless of the current debug level config.
     *
     * This should not be called by anyone outside of the logging subsystem of the server.
     *
     * @param facility The facility code of interest.
     */
    protected static void setFacilityEnabled (int facility, boolean enabled) {
        // Codes outside 0 to 185 and unused slots are ignored without any exception.
        if ((facility >= 0) && (facility < FAC_TABLE.length) && (FAC_TABLE[facility] != null))
        {
            FAC_TABLE[facility].enabled = enabled;
        }
    }
} // end class FacilityInfo
