/* Configuration view of a module (device): its configuration child's set points and actions. */
define(['nmodule/oasModbusUtilitiesCore/rc/widgets/viewSupport'], function (views) {
  'use strict';
  return views.configView('configuration');
});
