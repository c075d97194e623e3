package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

import java.util.Objects;

/**
 * Document type <code>NSAccount</code> stores the credentials used for each account.
 */
public class NSAccount extends NSNode {

    /**
     * All account nodes share this single type instance.
     */
    public static final NSType TYPE = NSConnectionType.create(null);
    public static final String ACCOUNT_ASSET_ID = "assetId";

    /** Specifies all the details of the connection */
    protected IData accountDetails;

    /** Specifies the asset type of the connection or the connection as being a reference or native(local) */
    protected String type;

    /** Type of the connection. Ex: native, custom, reference, external */
    protected String category;

    /** Name of the connection for that particular account */
    protected String connectionName;

    /** Connector ID for that particular account */
    protected String connectorID;

    /** Package to which the connector belongs to */
    protected String packageName;

    /** assetId **/
    protected String assetId;

    /** Fingerprint of the remote host's key, where the account kind checks one */
    protected String fingerprint;

    /**
     * Document type constructor storing the credentials used for each account.
     */
    public NSAccount( Namespace ns, IData values ) {
        super( ns, values );
    }

    public String getAssetId() {
        // Formed as package name, a dot, then the full node name, so package "Pkg" and node
        // "a.b:c" give "Pkg.a.b:c". Throws NullPointerException with this message when the node
        // has no package.
        return Objects.requireNonNull(getPackage(), "Package does not exist in namespace.").getName() + "." + getNSName().getFullName();
    }

    /**
     * Factory method to create NSAccount instances.
     *
     * @param ns The <code>Namespace</code> parent object for this element.
     * @param values The <code>IData</code> object containing initial values.
     */
    public static NSAccount create( Namespace ns, IData values ) {
        return new NSAccount( ns, values );
    }

    /**
     * Sets the connection properties for the account.
     *
     * @param data The additional properties required for the account connection.
     */
    public void setConnectionProperties( IData data ) {
        this.accountDetails = data;
    }

    /**
     * Retrieves the connection properties.
     *
     * @return The connection properties for the account.
     */
    public IData getConnectionProperties() {
        return this.accountDetails;
    }

    /**
     * Retrieves the asset type.
     *
     * @return The asset type for the account.
     */
    public String getType() {
        return this.type;
    }

    /**
     * Sets the asset type for the account.
     *
     * @param type The account asset type
     */
    public void setType( String type ) {
        this.type = type;
    }

    /**
     * Retrieves the category.
     *
     * @return The category for the account.
     */
    public String getCategory() {
        return this.category;
    }

    /**
     * Sets category in the account.
     *
     * @param category The account category
     */
    public void setCategory( String category ) {
        this.category = category;
    }

    /**
     * Retrieves the connection name.
     *
     * @return The connection name for the account.
     */
    public String getConnectionName() {
        return this.connectionName;
    }

    /**
     * Sets the connection name for the account.
     *
     * @param name The connection name for that particular account.
     */
    public void setConnectionName( String name ) {
        this.connectionName = name;
    }

    /**
     * Retrieves the connectorID.
     *
     * @return The connectorID for the account.
     */
    public String getConnectorID() {
        return this.connectorID;
    }

    /**
     * Sets the connectorID for the account.
     *
     * @param id The connectorID for that particular account.
     */
    public void setConnectorID( String id ) {
        this.connectorID = id;
    }

    /**
     * Retrieves the package name.
     *
     * @return The packageName for that connection.
     */
    public String getPackageName() {
        return this.packageName;
    }

    /**
     * Sets the package name for the connection.
     *
     * @param packageName The package name to which the connection belongs to.
     */
    public void setPackageName( String packageName ) {
        this.packageName = packageName;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // IDataPortable
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public IData getAsData() {

        // Cascade back
        IData retval = super.getAsData();

        // Specific info
        IDataCursor cur = retval.getCursor();

        // accountDetails is copied into a new IData rather than stored directly in the output.
        IData accountDetailsToStore = IDataFactory.create();
        IDataUtil.copy(this.accountDetails,accountDetailsToStore);
        IDataUtil.put( cur, "accountDetails", accountDetailsToStore );
        // Recomputed on every call, so serializing requires the node to belong to a package.
        IDataUtil.put( cur, ACCOUNT_ASSET_ID, this.getAssetId());

        cur.destroy();

        // Return info
        return retval;
    }

    @Override
    public void setFromData( IData idata ) {

        // A null input leaves the account unchanged and skips the superclass as well.
        if ( idata == null ) return;

        // Cascade back
        super.setFromData( idata );

        // Specific info
        IDataCursor cur = idata.getCursor();

        this.setConnectionProperties( IDataUtil.getIData( cur, "accountDetails" ) );
        // The asset ID is derived from the package and node name, not read from idata. This call
        // throws if no package is set.
        this.assetId = this.getAssetId();

        cur.destroy();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // ValuesCodable
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public Values getValues() {
        IData data = getAsData();
        Values retval = Values.use( data );
        return retval;
    }

    @Override
    public void setValues( Values values ) {

        // A null Values leaves the account unchanged.
        if ( values == null ) return;
        IData data = values.getIData();
        setFromData( data );
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Operations
    // ----------------------------------------------------------------------------------------------------------------

    @Override
	public String toString() {

		StringBuffer buffer = new StringBuffer(100);

		buffer.append("General Info: ");

		return buffer.toString();


	}

    public String getFingerprint() {
        return this.fingerprint;
    }

    public static String getNamespaceFromAssetId(String assetId){
        // Drops everything up to and including the first dot, so "Pkg.a.b:c" gives "a.b:c". With
        // no dot the whole string is returned.
        return assetId.substring(assetId.indexOf(".")+1);
    }

}
