/* Configuration view of the ai module configuration: set points and actions. */
define(['nmodule/oasModbusUtilitiesCore/rc/widgets/viewSupport'], function (views) {
  'use strict';
  return views.configView();
});
