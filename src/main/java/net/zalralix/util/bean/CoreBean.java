/*
 * Serializable, cloneable base bean holding an integer id, which JAXB maps from the field as an
 * XML element; the id starts at -1 unless given.
 */
package net.zalralix.util.bean;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CoreBean implements Serializable, Cloneable {

	private static final long	serialVersionUID	= 1L;

	@XmlElement
	protected Integer			id;

	public CoreBean() {
		this.id = -1;
	}

	public CoreBean(int id) {
		this.id = id;
	}

	public CoreBean(CoreBean bean) {
		this.id = bean.id;
	}

	@Override
	public String toString() {
		return this.id.toString();
	}

	/**
	 * Returns a shallow Object.clone cast to the type the caller assigns it to, so a wrong target
	 * type fails at the call site.
	 */
	public <T> T copy() {
		try {
			return (T) this.clone();
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer uid) {
		this.id = uid;
	}

}
