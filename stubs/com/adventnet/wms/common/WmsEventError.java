// Stand-in for the WMS library's event error type; the code only passes it on.
package com.adventnet.wms.common;

public class WmsEventError
{
}
