/* Status view of the ai point: status and active values, refreshed. */
define(['nmodule/oasModbusUtilitiesCore/rc/widgets/viewSupport'], function (views) {
  'use strict';
  return views.statusView();
});
