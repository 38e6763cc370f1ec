/*
 * Describes one reserve as a form fills it: numeric choices for group, position, nature and
 * seriousness, their display texts, a comment, and two photos, each with a flag and a local path.
 * Callers fill it through setters, and equals and hashCode over all fifteen fields, ids and texts
 * alike, compare one state with another.
 */
package com.misabex.models.basetype;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Objects;

/**
 * One damage reserve on a vehicle. The @Expose fields are sent with the mission validation; the
 * others (local id, labels, photo paths) stay on the device.
 */
public class DataSendRerservation implements Serializable {

	private static final long serialVersionUID = -2531609467756539468L;

	/**
	 * A local String id, not sent; it still takes part in equals, so two reserves that differ only
	 * in this id are not equal.
	 */
	private String reserveId;
	@Expose
	private int noReserve;
	/**
	 * The numeric choices that are sent; the labels that go with them live in the *Text fields,
	 * which stay on the device.
	 */
	@Expose
	private int idGroupe;
	@Expose
	private int idPosition;
	@Expose
	private int idNature;
	@Expose
	private int idGravite;
	/** A string resource id (the zone's title), passed on as an int extra. */
	private int groupText;
	/**
	 * A display label only. equals compares it as well, so the same idPosition with a different
	 * label counts as a change.
	 */
	private String positionText;
	private String natureText;
	private String graviteText;
	@Expose
	private String commentaire;
	/**
	 * Only these flags tell the service that photos exist; nothing here ties photo1 to pathPhoto1,
	 * so a caller has to set both.
	 */
	@Expose
	private boolean photo1;
	@Expose
	private boolean photo2;
	/**
	 * Local file path of the first photo; it is not sent with the reserve and may be null.
	 */
	private String pathPhoto1;
	private String pathPhoto2;

	/**
	 * Over the same fields as equals: the reservation screen compares snapshots of the form.
	 */
	@Override
	public int hashCode() {
		// Takes the same fifteen fields as equals, so equal reserves hash alike.
		return Objects.hash(reserveId, noReserve, idGroupe, idPosition, idNature, idGravite, groupText, positionText,
				natureText, graviteText, commentaire, photo1, photo2, pathPhoto1, pathPhoto2);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass equality means a subclass never equals this class; fields are compared by
		// value, and null matches null.
		if (obj == null || getClass() != obj.getClass())
			return false;
		DataSendRerservation other = (DataSendRerservation) obj;
		return noReserve == other.noReserve && idGroupe == other.idGroupe && idPosition == other.idPosition
				&& idNature == other.idNature && idGravite == other.idGravite && groupText == other.groupText
				&& photo1 == other.photo1 && photo2 == other.photo2 && Objects.equals(reserveId, other.reserveId)
				&& Objects.equals(positionText, other.positionText) && Objects.equals(natureText, other.natureText)
				&& Objects.equals(graviteText, other.graviteText) && Objects.equals(commentaire, other.commentaire)
				&& Objects.equals(pathPhoto1, other.pathPhoto1) && Objects.equals(pathPhoto2, other.pathPhoto2);
	}

	public String getReserveId() {
		return reserveId;
	}

	public void setReserveId(String reserveId) {
		this.reserveId = reserveId;
	}

	public int getNoReserve() {
		return noReserve;
	}

	public void setNoReserve(int noReserve) {
		this.noReserve = noReserve;
	}

	public int getIdGroupe() {
		return idGroupe;
	}

	public void setIdGroupe(int idGroupe) {
		this.idGroupe = idGroupe;
	}

	public int getIdPosition() {
		return idPosition;
	}

	public void setIdPosition(int idPosition) {
		this.idPosition = idPosition;
	}

	public int getIdNature() {
		return idNature;
	}

	public void setIdNature(int idNature) {
		this.idNature = idNature;
	}

	public int getIdGravite() {
		return idGravite;
	}

	public void setIdGravite(int idGravite) {
		this.idGravite = idGravite;
	}

	public int getGroupText() {
		return groupText;
	}

	public void setGroupText(int groupText) {
		this.groupText = groupText;
	}

	public String getPositionText() {
		return positionText;
	}

	public void setPositionText(String positionText) {
		this.positionText = positionText;
	}

	public String getNatureText() {
		return natureText;
	}

	public void setNatureText(String natureText) {
		this.natureText = natureText;
	}

	public String getGraviteText() {
		return graviteText;
	}

	public void setGraviteText(String graviteText) {
		this.graviteText = graviteText;
	}

	public String getCommentaire() {
		return commentaire;
	}

	public void setCommentaire(String commentaire) {
		this.commentaire = commentaire;
	}

	public boolean isPhoto1() {
		return photo1;
	}

	public void setPhoto1(boolean photo1) {
		this.photo1 = photo1;
	}

	public boolean isPhoto2() {
		return photo2;
	}

	public void setPhoto2(boolean photo2) {
		this.photo2 = photo2;
	}

	public String getPathPhoto1() {
		return pathPhoto1;
	}

	public void setPathPhoto1(String pathPhoto1) {
		this.pathPhoto1 = pathPhoto1;
	}

	public String getPathPhoto2() {
		return pathPhoto2;
	}

	public void setPathPhoto2(String pathPhoto2) {
		this.pathPhoto2 = pathPhoto2;
	}
}
