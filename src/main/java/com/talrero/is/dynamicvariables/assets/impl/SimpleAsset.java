/*
 * Holds one asset: its type, id, display name, category, optional value and state, plus source
 * metadata and property groups kept in insertion order. Callers build it with one of the
 * constructors, then fill in state, metadata and groups through the set and add methods. The
 * getters hand back read-only views.
 */
package com.talrero.is.dynamicvariables.assets.impl;

import com.talrero.is.dynamicvariables.assets.IAsset;
import com.talrero.is.dynamicvariables.assets.IAssetPropertyGroup;
import com.talrero.is.dynamicvariables.assets.State;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SimpleAsset implements IAsset {

	private String assetId;
	private String displayName;
	private String type;
	private String category;
	private State state;
	private String value;

	/**
	 * LinkedHashMap keeps first-insertion order; adding a key again replaces its value without
	 * moving the key.
	 */
	private Map sourceMetadata = new LinkedHashMap();
	/**
	 * Keeps insertion order; a group equal to one already present is not added again.
	 */
	private Set propertyGroups = new LinkedHashSet();

	public SimpleAsset(String type, String assetId, String displayName, String value, String category) {
		this.type = type;
		this.assetId = assetId;
		this.displayName = displayName;
		this.category = category;
		this.value = value;
	}

	/**
	 * Leaves category, value and state null.
	 */
	public SimpleAsset(String type, String assetId, String displayName) {
		this.type = type;
		this.assetId = assetId;
		this.displayName = displayName;
	}

	/**
	 * Category comes first here but last in the five-argument constructor, so check the argument
	 * order when switching between the two forms.
	 */
	public SimpleAsset(String category, String type, String assetId, String displayName) {
		this(type, assetId, displayName);
		this.category = category;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getAssetId() {
		return this.assetId;
	}

	@Override
	public String getDisplayName() {
		return this.displayName;
	}

	@Override
	public String getType() {
		return this.type;
	}

	@Override
	public String getCategory() {
		return this.category;
	}

	public void setState(State state) {
		this.state = state;
	}

	@Override
	public State getState() {
		return this.state;
	}

	public void addSourceMetadata(String key, String value) {
		this.sourceMetadata.put(key, value);
	}

	@Override
	public Map<String, String> getSourceMetadata() {
		return Collections.unmodifiableMap(this.sourceMetadata);
	}

	public void addPropertyGroup(IAssetPropertyGroup propertyGroup) {
		this.propertyGroups.add(propertyGroup);
	}

	@Override
	public Set<IAssetPropertyGroup> getPropertyGroups() {
		return Collections.unmodifiableSet(this.propertyGroups);
	}
}
