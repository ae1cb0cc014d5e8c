/* Stand-in for Niagara's JSON (written for this project, not the real framework): the org.json package does the work. */
package com.tridium.json;

public class JSONObject extends org.json.JSONObject
{
}
