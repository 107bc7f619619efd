// Stand-in for the ad-parameters service's listener: told when the parameters are ready or change.
package com.cyreno.advertising;

public interface ParamListener {
    void paramsChanged();
}
