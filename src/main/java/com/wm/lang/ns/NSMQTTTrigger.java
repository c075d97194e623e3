/*
 * Holds the settings of an MQTT trigger and moves them to and from IData, where they sit in a
 * nested "trigger" record. setFromData first resets state, lets the superclass read its part, then
 * reads this class's keys. Names that are missing or unknown become the defaults of each enum's
 * create method. getAsData writes the same keys back and uses those same defaults for null fields,
 * so a round trip keeps the values. getTopic expands a leading "%wm.<variable>%" marker from the
 * trigger's own name, and getDependencies and nodeChanged track the invoked service and the
 * resource monitoring service.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.ArrayList;

/**
  * The NSMQTTTrigger class defines a Trigger.
  */
public abstract class NSMQTTTrigger extends NSCommonMessagingTrigger {

	//------------------
	// Constants
	//------------------
	private static final String KEY_ACKNOWLEDGE_MODE = "acknowledgmentMode";
	/**
	 * Keys of the nested "trigger" record, read by setFromData and written by getAsData.
	 */
	private static final String KEY_QOS = "qos";
	private static final String KEY_SERVICE_NAME = "serviceName";
	private static final String KEY_DECODING_TYPE = "decodingType";
	private static final String KEY_TOPIC = "topic";
	private static final String KEY_QUEUE_CAPACITY = "queueCapacity";
	private static final String KEY_MSG_HIST_PERSIST_OPTIONS = "messageHistoryPersistence";
	
	public static enum AckMode {
		AUTO("Auto Acknowledgment"), CLIENT("Client Acknowledgment");
			
		String display;
		AckMode(String value) {display = value;}
		
		/**
		 * valueOf matches constant names such as "AUTO", not the display text; null or unknown
		 * input throws, and that is turned into CLIENT.
		 */
		public static AckMode create(String s) {
			try {
				return AckMode.valueOf(s);
			}
			catch (Exception e) {
				return AckMode.CLIENT;
			}
		}
		
		@Override
		public String toString() {
			return display;
		}
	}
	
	public static enum QOSMode {
		AT_MOST_ONCE(0, "At Most Once"), AT_LEAST_ONCE(1, "At Least Once"), EXACTLY_ONCE(2, "Exactly Once");
		
		private int intValue;
		private String display;
		QOSMode(int i, String value) {intValue = i; display = value;}
		
		/**
		 * Same name lookup as AckMode.create; null or unknown names give AT_LEAST_ONCE.
		 */
		public static QOSMode create(String s) {
			try {
				return QOSMode.valueOf(s);
			}
			catch (Exception e) {
				return QOSMode.AT_LEAST_ONCE;
			}
		}
		
		/**
		 * Maps the numeric MQTT QoS level; any value outside 0 to 2, such as 5 or -1, gives
		 * AT_LEAST_ONCE.
		 */
		public static QOSMode create(int i) {
			
			switch (i) {
				case 0:
					return AT_MOST_ONCE;
				case 1:
					return AT_LEAST_ONCE;
				case 2:
					return EXACTLY_ONCE;
			}
			
			return QOSMode.AT_LEAST_ONCE;
		}		
		
		@Override
		public String toString() {
			return display;
		}
		
		public int toInt() {
			return intValue;
		}
	}
	
	public static enum DecodingType {
		BYTE_ARRAY("Byte Array"), STRING("String");
		
		private String display;
		DecodingType(String value) {display = value;}
		
		/**
		 * Null or unknown names give BYTE_ARRAY.
		 */
		public static DecodingType create(String s) {
			try {
				return DecodingType.valueOf(s);
			}
			catch (Exception e) {
				return DecodingType.BYTE_ARRAY;
			}
		}
		
		@Override
		public String toString() {
			return display;
		}
	}	
	
	public static enum MessageHistoryPersistence {
		NONE("", 0), MEMORY("Memory", 1);
		
		private String displayValue;
		private int intValue;
		MessageHistoryPersistence(String displayValue, int intValue) {
			this.displayValue = displayValue;
			this.intValue = intValue;
		}
		
		/**
		 * Null or unknown names give NONE.
		 */
		public static MessageHistoryPersistence create(String s) {
			try {
				return MessageHistoryPersistence.valueOf(s);
			}
			catch (Exception e) {
				return MessageHistoryPersistence.NONE;
			}
		}
		
		@Override
		public String toString() {
			return displayValue;
		}
		
		public int toInt() {
			return intValue;
		}
	}
	
	
	//------------------
	// Members
	//------------------
	private AckMode _ackMode;
	private QOSMode _qos;

	protected NSName _serviceName;
	private DecodingType _decodingType;
	private String _topic;
	
	private String _providerName;
	private String _providerVersion;
	
	/**
	 * setFromData falls back to 10 when the key is absent.
	 */
	private int _queueCapacity;
	private MessageHistoryPersistence _messageHistoryPersistence;

	
	//------------------
	// Constructors
	//------------------
	protected NSMQTTTrigger(Namespace ns, IData data) {
		// Builds the trigger type from "mqtt-trigger" and passes it to the three-argument
		// constructor.
		this(ns, data, NSTriggerType.create("mqtt-trigger"));
	}

	protected NSMQTTTrigger(Namespace ns, IData data, NSTriggerType type) {
		super(ns, data, type);
	}
	
	//------------------
	// Public methods
	//------------------
	@Override
	protected void reset() {
	}
	
	public AckMode getAcknowledgeMode() {
		return _ackMode;
	}
	
	public void setAcknowledgeMode(AckMode ackMode) {
		_ackMode = ackMode;
	}
	
	public QOSMode getQoS() {
		return _qos;
	}
	
	public void setQoS(QOSMode qos) {
		_qos = qos;
	}
		
	@Override
	public String getProviderName() {
		return _providerName;
	}

	@Override
	public void setProviderName(String providerName) {
		_providerName = providerName;
	}

	@Override
	public String getProviderVersion() {
		return _providerVersion;
	}
	
	@Override
	public void setProviderVersion(String providerVersion) {
		_providerVersion = providerVersion;
	}
	
		
	/**
	 * The stored _topic is never rewritten, so expansion runs on every call. Example:
	 * "%wm.trigger.name%/in" finds its second '%' at 16. The variable "trigger.name" is taken from
	 * positions 4 to 16, and the result is the node name plus "/in".
	 */
	public String getTopic() {
		String topicName = _topic;	
		if (topicName != null && topicName.startsWith("%wm.")) {
			// topic string contains a variable definition. determine what it is....
			int secondIndex = topicName.indexOf('%', topicName.indexOf('%') + 1);
			// Without a second '%' the index is -1, and with "%wm.%" it is 4; in both cases the
			// topic is returned unchanged.
			if (secondIndex > 4) {
				String extraString = null;
				topicName = topicName.substring(4, secondIndex);
				// Text after the closing '%' is kept and appended after substitution.
				if (_topic.length() > secondIndex + 1) {
					extraString = _topic.substring(secondIndex + 1);
				}
				
				switch(topicName) {
				
					// Folder full name with dots turned into underscores; the ".path" case below
					// uses slashes instead.
					case "trigger.folder.fullName":
						topicName = getNSName().getInterfaceName().toString();
						topicName = topicName.replace(".", "_");
						break;
						
					case "trigger.folder.fullName.path":
						topicName = getNSName().getInterfaceName().toString();
						topicName = topicName.replace(".", "/");							
						break;
						
					case "trigger.folder.name":
						topicName = getNSName().getInterfaceNSName().getNodeName().toString();
						break;
							
					// Both '.' and ':' are replaced, so for example "a.b:t" becomes "a_b_t".
					case "trigger.fullName":
						topicName = getNSName().getFullName();
						topicName = topicName.replace(".", "_");
						topicName = topicName.replace(":", "_");		
						break;
							
					case "trigger.fullName.path":
						topicName = getNSName().getFullName();
						topicName = topicName.replace(".", "/");
						topicName = topicName.replace(":", "/");
						break;
							
					case "trigger.name":
						topicName = getNSName().getNodeName().toString();
						break;
							
					// The variable text, without its '%' markers, stays as the topic.
					default:
						// this is unknown so just use as much as we know from our parsing!
						break;								
				}
				
				if (extraString != null) {
					topicName = topicName + extraString;
				}
			}	
		}
		return topicName;
	}

	public void setTopic(String topic) {
		_topic = topic;
	}
		
	public MessageHistoryPersistence getMessageHistoryPersistence() {
		return _messageHistoryPersistence;
	}
	
	public void setMessageHistoryPersistence(MessageHistoryPersistence messageHistoryPersistence) {
		_messageHistoryPersistence = messageHistoryPersistence;
	}

	public int getQueueCapacity() {
		return _queueCapacity;
	}
	
	public void setQueueCapacity(int queueCapacity) {
		_queueCapacity = queueCapacity;
	}
	
	public NSName getServiceName() {
		return _serviceName;
	}
	
	public void setServiceName(NSName serviceName) {
		_serviceName = serviceName;
	}
	
	public DecodingType getDecodingType() {
		return _decodingType;
	}
	
	public void setDecodingType(DecodingType decodingType) {
		_decodingType = decodingType;
	}

	@Override
	public NSReference[] getDependencies() {	
		
		// Only non-null service names become references.
		ArrayList<NSName> services = new ArrayList<>();
		if (_serviceName != null) {
			services.add(_serviceName);
		}
		if (resourceMonitoringSvcName != null) {
			services.add(resourceMonitoringSvcName);
		}
		
		NSReference[] dependencies = new NSReference[services.size()];
		if (services.isEmpty() == false) {
			for (int i=0; i < services.size(); i++) {
				dependencies[i] = new NSReference(services.get(i), null);
			}
			return dependencies;
		}
		else {
			// With no services, returns REFERENCE_NONE instead of the zero-length array built
			// above.
			return NSReference.REFERENCE_NONE;
		}
	}
	
	@Override
	public boolean nodeChanged(NSName oldName, NSName newName) {
		// Compares by reference, so only the same NSName instance is renamed; the method returns
		// true either way.
		if (oldName == _serviceName) {
			setServiceName(newName);
		}	
		if (oldName == resourceMonitoringSvcName) {
			resourceMonitoringSvcName = newName;
		}
		return true;
	}
	
	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		IDataCursor dc = data.getCursor();
		
		// Returns null when the superclass data lacks a nested "trigger" record.
		if (dc.first("trigger") == false) {
			return null;
		}
		IData localInfo = (IData) dc.getValue();
		
		// The outer cursor is released before writing. The keys go into the nested IData, which
		// stays inside the returned data.
		dc.destroy();
		dc = localInfo.getCursor();
		
		// Null fields are written as the same defaults the create methods fall back to. A null
		// service name is written as null.
		dc.insertAfter(KEY_ACKNOWLEDGE_MODE, (_ackMode != null) ? _ackMode.name() : AckMode.CLIENT.name());
		dc.insertAfter(KEY_QOS, (_qos != null) ? _qos.name() : QOSMode.AT_LEAST_ONCE.name());
		
		dc.insertAfter(KEY_SERVICE_NAME, (_serviceName != null) ? _serviceName.getFullName() : null);
		
		dc.insertAfter(KEY_DECODING_TYPE, (_decodingType != null) ? _decodingType.name() : DecodingType.BYTE_ARRAY.name());

		dc.insertAfter(KEY_TOPIC, _topic);
		
		dc.insertAfter(KEY_QUEUE_CAPACITY, _queueCapacity);
		
		dc.insertAfter(KEY_MSG_HIST_PERSIST_OPTIONS, (_messageHistoryPersistence != null) ? _messageHistoryPersistence.name() : MessageHistoryPersistence.NONE.name());
		
		dc.destroy();
		return data;
	}
	
	/**
	 * Sets the object fields from the given IData.
	 *
	 * @param data	IData contents of a trigger
	 */
	@Override
	public void setFromData(IData data) {
		// Runs before the null check, so even null data leaves the fields reset.
		init();
		reset();
		
		if (data == null) {
			return;
		}
		
		super.setFromData(data);
		IDataCursor dc = data.getCursor();
		
		if (dc.first("trigger") == false) {
			return;
		}
		IData localInfo = (IData) dc.getValue();
		
		dc.destroy();
		dc = localInfo.getCursor();
	
		// Missing or unrecognised entries fall back to each create method's default.
		_ackMode = AckMode.create(IDataUtil.getString(dc, KEY_ACKNOWLEDGE_MODE));
		_qos = QOSMode.create(IDataUtil.getString(dc, KEY_QOS)); 
		// Assigned only when the key exists; otherwise _serviceName keeps whatever it held before.
		if (dc.first(KEY_SERVICE_NAME)) {
			_serviceName = NSName.create((String) dc.getValue());
		}
	
		_decodingType = DecodingType.create(IDataUtil.getString(dc, KEY_DECODING_TYPE));
		_topic = IDataUtil.getString(dc, KEY_TOPIC);
		// A missing queue capacity becomes 10.
		_queueCapacity = IDataUtil.getInt(dc, KEY_QUEUE_CAPACITY, 10);
		_messageHistoryPersistence = MessageHistoryPersistence.create(IDataUtil.getString(dc, KEY_MSG_HIST_PERSIST_OPTIONS));
	}
}
