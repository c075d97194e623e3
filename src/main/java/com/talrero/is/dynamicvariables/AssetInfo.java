package com.talrero.is.dynamicvariables;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * AssetInfo is an IDataCodable Java bean class that represents an Integration Server asset.
 */
public final class AssetInfo implements IDataCodable, Serializable
{
	private static final long	serialVersionUID	= 1L;

	/*
	 * Asset field names
	 */
	public static final String	FILE_PATH_PARAM		= "filePath";
	public static final String	IS_PACKAGE_PARAM	= "package";
	public static final String	FILTER_PARAM		= "filter";
	public static final String	TYPE_PARAM			= "type";

	private String				name;
	private String				filePath;
	private boolean				isPackage;
	private String				filter;
	private String				type;

	/**
	 * Only read by hasAssetPath; it is created empty before setIData runs in the constructor.
	 */
	private final List<String>	assetPaths;

	/**
	 * Creates a new AssetInfo object.
	 */
	public AssetInfo(String name, IData data)
	{
		// The name comes from the caller, not from data; the data keys fill only filePath, filter,
		// package and type.
		this.name = name;
		this.assetPaths = new ArrayList<String>();

		this.setIData(data);
	}

	/**
	 * Returns the asset's name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the asset's name.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the asset's file path value.
	 */
	public String getFilePath()
	{
		return filePath;
	}

	/**
	 * Sets the asset's file path.
	 */
	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	/**
	 * Checks if the asset is a package.
	 */
	public boolean isPackage()
	{
		return isPackage;
	}

	/**
	 * Sets the asset as a package.
	 */
	public void setPackage(boolean isPackage)
	{
		this.isPackage = isPackage;
	}

	/**
	 * Returns the asset's filter value. This is specific to IS package assets.
	 */
	public String getFilter()
	{
		return filter;
	}

	/**
	 * Sets the asset's filter value.
	 */
	public void setFilter(String filter)
	{
		this.filter = filter;
	}

	/**
	 * Returns the asset's type.
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * Sets the asset's type.
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/*
	 * IDataCodable methods implementation.
	 */

	/*
	 *
	 * @see com.wm.util.coder.IDataCodable#setIData(com.wm.data.IData)
	 */
	@Override
	public void setIData(IData idata)
	{
		IDataCursor cursor = idata.getCursor();

		String key;

		while (cursor.next())
		{
			key = cursor.getKey();

			// Keys must match the *_PARAM constants exactly. An unknown key is logged as error 47
			// and skipped, and parsing goes on with the next key.
			switch (key)
			{
			case FILE_PATH_PARAM:
				setFilePath(Objects.toString(cursor.getValue(), null));
				break;
			case FILTER_PARAM:
				setFilter(cursor.getValue().toString());
				break;
			case IS_PACKAGE_PARAM:
				// parseBoolean gives true only for "true" in any case, so "yes" or "1" become
				// false.
				setPackage(Boolean.parseBoolean(cursor.getValue().toString()));
				break;
			case TYPE_PARAM:
				setType(Objects.toString(cursor.getValue(), null));
				break;

			default:
				DynamicVariablesLogger.logError(47, key);
				break;
			}
		}

		cursor.destroy();
	}

	/**
	 * Checks if specified asset path exists in list of assets associated to this configuration
	 *
	 * @param assetPath Asset path
	 * @return Indicator if asset path exists in list of assets associated to this configuration
	 */
	public boolean hasAssetPath(String assetPath)
	{
		return assetPaths.contains(assetPath);
	}

	/*
	 *
	 * @see com.wm.util.coder.IDataCodable#getIData()
	 */
	@Override
	public IData getIData()
	{
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();

		cursor.setKey(name);

		// Insert parameters; order is important
		cursor.insertAfter(FILE_PATH_PARAM, filePath);

		// A null or blank filter is left out entirely, so a new AssetInfo decoded from this data
		// keeps filter null.
		if (filter != null && filter.trim().length() > 0)
			cursor.insertAfter(FILTER_PARAM, filter);

		// Written as the text "true" or "false", which setIData parses back to the same flag.
		cursor.insertAfter(IS_PACKAGE_PARAM, Boolean.toString(isPackage));
		cursor.insertAfter(TYPE_PARAM, type);

		cursor.destroy();

		return data;
	}

	/*
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Equality and hash use only the name, so assets with the same name but different paths
		// are equal. Changing the name while the object sits in a hash set or map loses it there.
		// A null name makes both methods throw.
		return name.hashCode();
	}

	/*
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof AssetInfo)
		{
			AssetInfo bean = (AssetInfo) obj;
			return name.equals(bean.name);
		}

		return false;
	}
}
