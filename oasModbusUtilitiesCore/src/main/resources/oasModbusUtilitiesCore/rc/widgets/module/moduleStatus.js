/* Status view of a module (device): its configuration child's status and active values. */
define(['nmodule/oasModbusUtilitiesCore/rc/widgets/viewSupport'], function (views) {
  'use strict';
  return views.statusView('configuration');
});
