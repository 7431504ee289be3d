// The app's backend stand-in: a local Parse server (the npm package parse-server on Debian's
// PostgreSQL) with this app's cloud functions (cloud.js), its config and seed data (seed.js), the
// movie lists (media/) and a payment-provider stand-in page. Loopback only.
const path = require('path');
const fs = require('fs');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const HOST = process.env.HOST || '127.0.0.1';
const PORT = Number(process.env.PORT || 1337);
const BASE = `http://${HOST}:${PORT}`;
const serverURL = `${BASE}/parse`;

process.env.APP_BASE_URL = BASE;

const parseServer = new ParseServer({
  databaseURI: process.env.DATABASE_URI || 'postgres://app:app@127.0.0.1:5432/app',
  // The app's own ParseConstant values; the master key lives only here.
  appId: 'YOUR_PARSE_APP_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.MASTER_KEY || 'backend-stand-in-master-key',
  masterKeyIps: ['127.0.0.1', '::1'],
  serverURL,
  publicServerURL: serverURL,
  cloud: path.join(__dirname, 'cloud.js'),
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'app' }),
  allowClientClassCreation: true,
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  verifyServerUrl: false,
  logLevel: 'warn',
});

let ready = false;

async function main() {
  await parseServer.start();
  const app = express();
  app.use('/parse', parseServer.app);

  app.get('/ready', (req, res) => res.status(ready ? 200 : 503).send(ready ? 'ready' : 'seeding'));

  // Movie lists: the JSON files name their links relative to this server.
  app.get('/media/:name.json', (req, res) => {
    const file = path.join(__dirname, 'media', path.basename(req.params.name) + '.json');
    if (!fs.existsSync(file)) return res.status(404).send('not found');
    res.type('application/json').send(fs.readFileSync(file, 'utf8').replaceAll('{{BASE}}', BASE));
  });
  app.use('/media', express.static(path.join(__dirname, 'media')));

  // Payment-provider stand-in for instant deposits: it shows the deposit and never marks it
  // paid; its link leaves the web (a non-http link) so the app's web screen closes.
  app.get('/pay/:id', async (req, res) => {
    const query = new Parse.Query('DepositTransaction');
    const deposit = await query.get(req.params.id, { useMasterKey: true }).catch(() => null);
    if (!deposit) return res.status(404).send('Unknown deposit');
    const escape = (s) => String(s).replace(/[&<>"']/g, (c) => `&#${c.charCodeAt(0)};`);
    res.type('html').send(`<!doctype html><html><body><h1>Payment</h1>
<p>Deposit ${escape(deposit.id)}: ${escape(deposit.get('amount'))} via ${escape(deposit.get('bankName'))}</p>
<p>This is a payment-provider stand-in: nothing is charged.</p>
<a id="return" href="app://payment/return?deposit=${escape(deposit.id)}">Back to the app</a>
</body></html>`);
  });

  const server = app.listen(PORT, HOST);
  parseServer.server = server;
  await new Promise((resolve) => server.on('listening', resolve));
  await require('./seed').seed(BASE);
  ready = true;
  console.log(`backend stand-in ready on ${serverURL}`);
}

main().catch((error) => {
  console.error(error);
  process.exit(1);
});

process.on('SIGTERM', () => parseServer.handleShutdown().finally(() => process.exit(0)));
