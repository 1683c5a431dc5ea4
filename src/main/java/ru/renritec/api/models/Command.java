/*
 * Immutable description of one server endpoint: id, name, HTTP method, access type and URL.
 * isParametrizedUrl marks a URL holding one %s that Request fills in.
 */
package ru.renritec.api.models;

public class Command
{
	public static enum Method
	{
		GET, POST
	}

	public static enum Type
	{
		PRIVATE, PUBLIC
	}

	public final int		id;
	public final String		name;
	public final Method		method;
	public final Type		type;
	public final String		url;
	public final boolean	isParametrizedUrl;

	public Command(int _id, String _name, Method _method, Type _type, String _url, boolean _isParametrizedUrl)
	{
		id = _id;
		name = _name;
		method = _method;
		type = _type;
		url = _url;
		isParametrizedUrl = _isParametrizedUrl;
	}
}
