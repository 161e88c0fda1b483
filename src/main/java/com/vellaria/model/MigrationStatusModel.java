/*
 * Holds one migration's identifier together with its status, which takes one of the three values
 * of the nested enum; both fields are read and replaced through plain accessors.
 */
package com.vellaria.model;

/**
 * 
 * Model for storing state on the recipients migration status
 */
public class MigrationStatusModel {
	private String migrationId = null;
	/**
	 * Null until set, because the no-argument constructor leaves it unassigned rather than using
	 * unknown.
	 */
	private MigrationStatus status;
	
	public MigrationStatusModel() {
		super();
	}
	
	public MigrationStatusModel(String migrationId, MigrationStatus status) {
		super();
		
		this.migrationId = migrationId;
		this.status = status;
	}

	public String getMigrationId() {
		return migrationId;
	}

	public void setMigrationId(String migrationId) {
		this.migrationId = migrationId;
	}

	public MigrationStatus getStatus() {
		return status;
	}

	public void setStatus(MigrationStatus status) {
		this.status = status;
	}
	
	public enum MigrationStatus {
		inProgress,
		completed,
		unknown
	}
}
