// Stand-in for the Tencent location SDK's TencentLocationRequest (a vendor location service that cannot run here);
// the project passes it only as null, so it has no members.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
}
