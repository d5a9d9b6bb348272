// Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption): the
// app passes one to LocationClient.setLocOption and sets nothing on it.
package com.baidu.location;

public class LocationClientOption {
}
