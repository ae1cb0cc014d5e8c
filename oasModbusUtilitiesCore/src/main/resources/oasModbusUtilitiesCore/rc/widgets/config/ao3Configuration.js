/* Configuration view of the ao3 module configuration: set points and actions. */
define(['nmodule/oasModbusUtilitiesCore/rc/widgets/viewSupport'], function (views) {
  'use strict';
  return views.configView();
});
