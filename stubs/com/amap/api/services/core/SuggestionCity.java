// Stand-in for the AMap search SDK's SuggestionCity (com.amap.api.services.core): another city holding the keyword; the searches here look around one point only, so none is ever suggested.
package com.amap.api.services.core;

public class SuggestionCity {
}
